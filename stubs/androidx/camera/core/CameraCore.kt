// Stand-in for CameraX's core classes (androidx.camera:camera-core): the host has no camera, and
// real CameraX here opens one but never gets a frame back. Only the members the app calls, under
// their real names. The stand-in camera sees one picture, the image file named by the system
// property camera.image: Preview shows it, ImageAnalysis gets it as a YUV_420_888 frame and
// takePicture writes it to the given file, while the app holds the CAMERA permission. Zoom, focus
// and flash are accepted and reported back.
package androidx.camera.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.Image
import android.net.Uri
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

internal fun pictureFile(): File? = System.getProperty("camera.image")?.let(::File)?.takeIf { it.isFile }

internal fun <T> future(result: () -> T): ListenableFuture<T> = CallbackToFutureAdapter.getFuture { completer ->
    try { completer.set(result()) } catch (e: Exception) { completer.setException(e) }
    "stand-in camera"
}

internal val boundCameras = mutableListOf<Camera>()

class CameraSelector private constructor() {
    companion object {
        /**
         * Both selectors are equal empty objects with no lens facing, so nothing here tells front
         * from back, unlike CameraX, where they choose the front or back lens.
         */
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector()
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

abstract class UseCase {
    internal var camera: Camera? = null
    internal open fun onOpen(picture: Bitmap) {}
}

/** A camera bound to a lifecycle: open from ON_START to ON_STOP if the app may use it, unbound at ON_DESTROY. */
class Camera internal constructor(private val context: Context, private val owner: LifecycleOwner, private val useCases: List<UseCase>) {
    val cameraInfo = CameraInfo()
    val cameraControl = CameraControl(cameraInfo)
    internal var isOpen = false
    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                isOpen = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                if (isOpen) pictureFile()?.inputStream()?.use(BitmapFactory::decodeStream)?.let { p -> useCases.forEach { it.onOpen(p) } }
            }
            Lifecycle.Event.ON_STOP -> isOpen = false
            Lifecycle.Event.ON_DESTROY -> unbind()
            else -> Unit
        }
    }

    init {
        require(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Trying to bind to a destroyed lifecycle" }
        useCases.forEach { it.camera = this }
        boundCameras += this
        owner.lifecycle.addObserver(observer)
    }

    internal fun unbind() {
        isOpen = false
        owner.lifecycle.removeObserver(observer)
        useCases.forEach { if (it.camera === this) it.camera = null }
        boundCameras -= this
    }
}

class ZoomState internal constructor(val linearZoom: Float)

class CameraInfo internal constructor() {
    val zoomState: LiveData<ZoomState> = MutableLiveData(ZoomState(0f))
}

class CameraControl internal constructor(private val info: CameraInfo) {
    fun setLinearZoom(linearZoom: Float): ListenableFuture<Void?> = future {
        require(linearZoom in 0f..1f) { "Requested linearZoom $linearZoom is not within valid range [0, 1]" }
        (info.zoomState as MutableLiveData).value = ZoomState(linearZoom)
        null
    }

    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> = future {
        require(action.point.x in 0f..1f && action.point.y in 0f..1f) { "The metering point lies outside the camera's frame" }
        // Focus is always reported as successful once the point is in range, whereas CameraX
        // reports whether the device actually focused.
        FocusMeteringResult(true)
    }
}

class MeteringPoint internal constructor(internal val x: Float, internal val y: Float)

/** Turns a point on the preview into one on the camera's frame (0..1 on both axes). */
abstract class MeteringPointFactory {
    protected abstract fun convertPoint(x: Float, y: Float): PointF
    fun createPoint(x: Float, y: Float): MeteringPoint = convertPoint(x, y).let { MeteringPoint(it.x, it.y) }
}

class FocusMeteringAction private constructor(internal val point: MeteringPoint) {
    /**
     * meteringMode and setAutoCancelDuration are ignored in this stub. In CameraX they choose the
     * metering regions and when the action is cancelled.
     */
    class Builder(private val point: MeteringPoint, meteringMode: Int) {
        fun setAutoCancelDuration(duration: Long, timeUnit: TimeUnit) = this
        fun build() = FocusMeteringAction(point)
    }

    companion object {
        const val FLAG_AF = 1
    }
}

class FocusMeteringResult internal constructor(val isFocusSuccessful: Boolean)

class SurfaceRequest internal constructor(internal val picture: Bitmap)

class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    class Builder {
        fun build() = Preview()
    }

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
    }

    override fun onOpen(picture: Bitmap) {
        surfaceProvider?.onSurfaceRequested(SurfaceRequest(picture))
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(val flashMode: Int) : UseCase() {
    class Builder {
        private var flashMode = FLASH_MODE_OFF
        fun setFlashMode(flashMode: Int) = apply { this.flashMode = flashMode }
        /**
         * The capture mode is ignored here, unlike CameraX, which uses it to trade latency against
         * quality.
         */
        fun setCaptureMode(captureMode: Int) = this
        fun build() = ImageCapture(flashMode)
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val saved = runCatching {
            if (camera?.isOpen != true) throw ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to an open camera", null)
            val picture = pictureFile() ?: throw ImageCaptureException(ERROR_CAPTURE_FAILED, "The camera sees no picture (camera.image)", null)
            try {
                picture.copyTo(outputFileOptions.file, overwrite = true)
            } catch (e: IOException) {
                throw ImageCaptureException(ERROR_FILE_IO, "Failed to write the picture", e)
            }
        }
        executor.execute {
            saved.fold({ imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(it))) },
                { imageSavedCallback.onError(it as ImageCaptureException) })
        }
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_FILE_IO = 1
        const val ERROR_CAPTURE_FAILED = 2
        const val ERROR_INVALID_CAMERA = 4
    }
}

class ImageAnalysis private constructor() : UseCase() {
    private var analyzer: Pair<Executor, Analyzer>? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        /**
         * Aspect ratio and backpressure strategy are ignored. CameraX uses them to size frames and
         * to drop frames while the analyzer is busy.
         */
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    override fun onOpen(picture: Bitmap) {
        // Delivers at most one frame each time the camera opens, unlike CameraX, which streams
        // frames for as long as the camera is open.
        analyzer?.let { (executor, analyzer) -> executor.execute { analyzer.analyze(ImageProxy(picture)) } }
    }
}

object AspectRatio {
    const val RATIO_4_3 = 0
}

class ImageInfo internal constructor(val rotationDegrees: Int)

/** One analysis frame: the camera's picture as a YUV_420_888 image. */
class ImageProxy internal constructor(picture: Bitmap) : AutoCloseable {
    val width = picture.width
    val height = picture.height
    val imageInfo = ImageInfo(0)
    val image: Image? = YuvImage(picture)
    /**
     * Closing does nothing here. In CameraX, closing an ImageProxy releases the frame so the next
     * one can be delivered.
     */
    override fun close() {}
}

private class YuvImage(picture: Bitmap) : Image() {
    private val width = picture.width
    private val height = picture.height
    private val timestamp = System.nanoTime()
    private val planes: Array<Plane> = run {
        val argb = IntArray(width * height).also { picture.getPixels(it, 0, width, 0, 0, width, height) }
        val chromaWidth = (width + 1) / 2
        val y = ByteArray(width * height)
        val u = ByteArray(chromaWidth * ((height + 1) / 2))
        val v = ByteArray(u.size)
        argb.forEachIndexed { i, c ->
            val r = c shr 16 and 255
            val g = c shr 8 and 255
            val b = c and 255
            y[i] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte()
            val col = i % width
            val row = i / width
            if (col % 2 == 0 && row % 2 == 0) {
                val j = row / 2 * chromaWidth + col / 2
                u[j] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).toByte()
                v[j] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).toByte()
            }
        }
        arrayOf(YuvPlane(y, width), YuvPlane(u, chromaWidth), YuvPlane(v, chromaWidth))
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() {}
}

private class YuvPlane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
    override fun getRowStride() = rowStride
    override fun getPixelStride() = 1
    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
}
