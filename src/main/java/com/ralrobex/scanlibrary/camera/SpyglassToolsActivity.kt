/*
 * A CameraX screen that binds preview, still capture and frame analysis to the activity, saves
 * photos to app-specific storage and, through PhotoSaveCallback, sends them to a recognition
 * request chosen by viewType. onCreate checks the live camera permission against stored grant and
 * refusal flags, then either starts the camera or shows a tip and a consent dialog that leads to
 * the system request. startCamera fetches ProcessCameraProvider asynchronously and rebinds every
 * use case, so flash and lens changes take effect only through a fresh bind. DiscernViewModel
 * supplies an access token that must arrive before submitRecognition can send anything, and its
 * LiveData results end in an alert.
 */
package com.ralrobex.scanlibrary.camera

import common.PhotoFolder
import common.ToastUtil

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.util.concurrent.ListenableFuture
import com.ralrobex.scanlibrary.bean.DiscernTokenBean
import com.ralrobex.scanlibrary.camera.view.FocusImageView
import com.ralrobex.scanlibrary.utils.ActivityCollector
import com.shared.preferences.CameraPermissionStore

import dialog.LoadingDialog
import dialog.PermissionDialog

import discern.DiscernConfig
import discern.DiscernViewModel

import gesture.PreviewTouchListener

import imaging.ImageConverter
import imaging.ImageFileScanner

import org.greenrobot.eventbus.EventBus

import permission.PermissionCallback
import permission.PermissionRequest

import res.R

import tip.PermissionTip

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Companion helpers take the activity as a parameter and reach its private members, so behaviour
 * is split between instance methods and the companion object.
 */
class SpyglassToolsActivity : AppCompatActivity() {
    /**
     * Indicator drawn at the tap point; tap-to-focus dereferences it with !!, so it must be looked
     * up in onCreate before any touch arrives.
     */
    private var focusImageView: FocusImageView? = null
    /**
     * Starts off, which pairs with the flash_off icon; handleFlashClick cycles off -> on -> auto ->
     * off and every bind passes the current value to the capture builder.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * Taken from the Camera returned by each successful bind and null until then, so seek bar zoom
     * changes made before binding do nothing.
     */
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null

    private var thumbnailButton: ImageButton? = null
    private var zoomSeekBar: SeekBar? = null
    private var previewView: PreviewView? = null

    /**
     * Toggled between the back and the front camera by handleSwitchCameraClick; starts at the back one.
     */
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Created before the refusal early return in onCreate, so the shutdown in onDestroy always
     * finds it initialised.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Allocated from the first analysed frame's width and height and reused for every later frame;
     * isInitialized guards the one-time allocation.
     */
    private lateinit var bitmapBuffer: Bitmap
    private lateinit var converter: ImageConverter

    private var loadingDialog: LoadingDialog? = null
    private var viewModel: DiscernViewModel? = null
    /**
     * Filled from the token LiveData; while it is null or its token is empty, submitRecognition
     * shows the error toast instead of sending.
     */
    private var discernToken: DiscernTokenBean? = null
    /**
     * Read from the viewFromType extra, 0 when absent; it selects the request in
     * submitRecognition, and the value 9 selects the styling route in PhotoSaveCallback.
     */
    internal var viewType = 0
    /**
     * Read from the scan_status extra; when true each startCamera call schedules a shot 2000 ms
     * later. start does not put this extra, so it stays false on that route.
     */
    private var scanStatus = false
    private var rootLayout: RelativeLayout? = null
    private var lastInput = ""

    /** 是否已获得全部相机权限 */
    private fun hasCameraPermission(): Boolean {
        // True only if every entry is granted; with the single CAMERA entry this is just the
        // camera check.
        return cameraPermissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** 拍照用例 */
    private var imageCapture: ImageCapture? = null

    /** 是否处理分析到的图像帧 */
    private var captureEnabled = true

    /** 成员变量，用于存储当前图像的旋转角度 */
    private var orientation = 0

    /**
     * Converts each analysed frame into the shared bitmapBuffer; the rotation is read only
     * together with the first allocation.
     */
    private fun processFrame(imageProxy: ImageProxy) {
        if (!::bitmapBuffer.isInitialized) {
            orientation = imageProxy.imageInfo.rotationDegrees
            Log.d("测试","方向："+ orientation)
            bitmapBuffer = Bitmap.createBitmap(
                imageProxy.width,
                imageProxy.height,
                Bitmap.Config.ARGB_8888
            )
        }
        // use closes the ImageProxy after conversion; with STRATEGY_KEEP_ONLY_LATEST the analyzer
        // receives no newer frame until the current one is closed.
        imageProxy.use {
            converter.convert(imageProxy.image!!, bitmapBuffer)
        }
        // Sets the ll_frame view's margins and size to fixed pixel values on every frame; the cast
        // needs layout params that support margins, or it throws.
        var rect = findViewById<View>(R.id.ll_frame)
        var layoutParams = rect.layoutParams
        var marginParams : ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginParams.topMargin = 20
        marginParams.leftMargin = 30
        marginParams.width = 400
        marginParams.height = 500
    }

    /** 处理点击对焦事件 */
    private fun setupTapToFocus() {
        // 设置点击对焦监听
        val gestureDetector = PreviewTouchListener(this)
        // Only the single tap is handled; the zoom, double click and long press callbacks are
        // empty.
        gestureDetector.setTouchCallback(object : PreviewTouchListener.TouchCallback {
            override fun zoom(scaleFactor: Float) {}

            override fun doubleClick(xWeight: Float, yWeight: Float) {}

            override fun longPress(x: Float, y: Float) {}

            override fun click(x: Float, y: Float) {
                Log.d("CameraMagnifygActivity", "单击")
                // 点击对焦逻辑
                val factory = previewView?.meteringPointFactory
                val point = factory?.createPoint(x, y)
                // Autofocus-only action at the tapped preview point, which CameraX cancels after 3
                // seconds.
                val action = FocusMeteringAction.Builder(point!!, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3, TimeUnit.SECONDS).build()

                // The indicator starts before the request so feedback appears at once; the
                // listener below switches it to success or failure.
                focusImageView!!.startFocus(Point(x.toInt(), y.toInt()))
                // 开始对焦
                val future = cameraControl!!.startFocusAndMetering(action)
                // The listener runs on the main executor, so the indicator is updated on the UI
                // thread; a cancelled or failed request throws from get and is only logged.
                future.addListener({
                    try {
                        val result = future.get()
                        if (result.isFocusSuccessful) {
                            focusImageView!!.onFocusSuccess()
                        } else {
                            focusImageView!!.onFocusFailed()
                        }
                    } catch (e: Exception) {
                        Log.e("CameraMagnifygActivity", e.toString())
                    }
                }, ContextCompat.getMainExecutor(this@SpyglassToolsActivity))
            }
        })
        // Replaces any touch listener from an earlier bind, since this runs after every rebind.
        previewView?.setOnTouchListener(gestureDetector)
    }

    /** 请求相机权限弹窗 */
    private fun requestCameraPermission() {
        // Only a full grant saves the flag and starts the camera; a denial records the refusal,
        // which makes the next onCreate finish at once unless the permission has been granted
        // since.
        PermissionRequest.with(this)
            .permissions(cameraPermissions.asList())
            .request(object : PermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        PermissionTip.dismiss()
                        CameraPermissionStore.setCameraPermissionGranted(true)
                        launchCamera(this@SpyglassToolsActivity)
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    CameraPermissionStore.setCameraPermissionRefused(true)
                    PermissionTip.dismiss()
                    Toast.makeText(
                        this@SpyglassToolsActivity, "没有相机授权，无法使用该功能",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            })
    }

    /**
     * Sends the photo path with the access token to the DiscernViewModel call matching viewType;
     * results come back through the LiveData observed in initData, which dismisses the loading
     * dialog. Example: viewType 10 calls recognizeWithUrl with DiscernConfig.type10Url(), while an
     * unlisted type such as 0 falls to recognize.
     */
    private fun submitRecognition(input: String) {
        lastInput = input
        loadingDialog?.show()

        // The token arrives asynchronously after requestToken, so a photo taken before it arrives
        // ends in the error toast.
        if (!TextUtils.isEmpty(discernToken?.getAccess_token()) && !TextUtils.isEmpty(input)) {
            when (viewType) {
                5 -> viewModel?.recognizeType5(discernToken!!.getAccess_token()!!, input, viewType)
                6 -> viewModel?.recognizeType6(discernToken!!.getAccess_token()!!, input, viewType)
                7 -> viewModel?.recognizeType7(discernToken!!.getAccess_token()!!, input, viewType)
                8 -> viewModel?.recognizeWithUrl(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type8Url())
                10 -> viewModel?.recognizeWithUrl(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type10Url())
                11 -> viewModel?.recognizeType11(discernToken!!.getAccess_token()!!, input, viewType)
                18 -> viewModel?.recognizeType18(
                    discernToken!!.getAccess_token()!!,
                    input,
                    viewType,
                    DiscernConfig.type18Url(),
                    ""
                )
                19 -> viewModel?.recognizeType19(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type19Url())
                12 -> viewModel?.recognizeWithUrl(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type12Url())
                13 -> viewModel?.recognizeWithUrl(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type13Url())
                14 -> viewModel?.recognizeWithUrl(discernToken!!.getAccess_token()!!, input, viewType, DiscernConfig.type14Url())
                else -> viewModel?.recognize(discernToken!!.getAccess_token()!!, input, viewType)
            }
        } else {
            loadingDialog?.dismiss()
            ToastUtil.show("识别异常，请稍后重试。")
        }
    }

    private fun initPermissions() {
        // Resets the companion's shared array to the same single CAMERA entry it starts with.
        cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    }

    /** 设置屏幕亮度 */
    private fun setScreenBrightness(brightness: Float) {
        // The changed params are assigned back to the window so the new brightness applies; 0.5 is
        // half of full brightness and overrides the system level for this window only.
        val params = window.attributes
        params.screenBrightness = brightness
        window.attributes = params
    }

    /** 启动相机 */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The provider is ready only after this listener runs on the main thread; until then
        // imageCapture is null or left from the previous bind.
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture,this)
        }, ContextCompat.getMainExecutor(this))
        // Every startCamera call in scan mode, including those from flash and lens changes,
        // schedules one shot; if binding has not finished by then, takePhoto returns without
        // capturing.
        if (scanStatus) {
            Toast.makeText(this, "请对准开始扫描中", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({
                takePhotoDelayed(this)
            }, 2000)
        }
    }

    /**
     * Lets content draw under a transparent status bar while keeping a stable layout.
     */
    private fun immersionStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initData() {
        // Observers are attached before the token request, and all of them follow this activity's
        // lifecycle.
        viewModel = ViewModelProvider(this).get(DiscernViewModel::class.java)
        viewModel?.token()?.observe(this) { discernToken = it }
        // Several results are shown one name per line; an empty list yields an empty string, which
        // showResult replaces with its placeholder text.
        viewModel?.recognitionResults()?.observe(this) { results -> showResult(results.joinToString("\n") { it.name }) }
        viewModel?.textResult()?.observe(this) { showResult(it) }
        // Blank messages are ignored, and in that case the loading dialog stays visible.
        viewModel?.errorMessage()?.observe(this) { message ->
            if (message.isNotBlank()) {
                loadingDialog?.dismiss()
                ToastUtil.show(message)
            }
        }
        viewModel?.requestToken(DiscernConfig.clientId(), DiscernConfig.clientSecret())
    }

    /** 显示识别结果 */
    private fun showResult(text: String) {
        loadingDialog?.dismiss()
        AlertDialog.Builder(this)
            .setTitle("识别结果")
            .setMessage(text.ifEmpty { "未识别到内容" })
            .setPositiveButton("确定", null)
            .show()
    }

    private fun initListener() {
        findViewById<View>(R.id.btn_back)?.setOnClickListener { handleCloseClick(this@SpyglassToolsActivity, it) }
        zoomSeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress is divided by 100 to give CameraX linear zoom: progress 50 becomes
                    // 0.5 and progress 100 becomes 1.0, the top of the 0 to 1 range.
                    val current = (progress / 100.0).toFloat()
                    Log.e(
                        "CameraMagnifygActivity",
                        "onProgressChanged: progress:$progress, current:$current, mCameraControl: $cameraControl"
                    )
                    cameraControl?.setLinearZoom(current)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            handleShutterClick(this@SpyglassToolsActivity, it)
        }
        findViewById<ImageButton>(R.id.camera_switch_button).setOnClickListener {
            handleSwitchCameraClick(this@SpyglassToolsActivity, it)
        }
        // thumbnailButton is looked up in onCreate before this runs; the !! throws if the layout
        // has no btnImageGallery.
        thumbnailButton!!.setOnClickListener { handleAlbumClick(this@SpyglassToolsActivity, it) }
        findViewById<ImageButton>(R.id.flashImageButton).setOnClickListener { handleFlashClick(this@SpyglassToolsActivity, it) }
    }

    /** 拍照 */
    private fun takePhoto() {
        // Returns without capturing until a bind has created imageCapture.
        val capture = imageCapture ?: return
        val path = getExternalFilesDir(null)?.absolutePath
        // The current millisecond count gives each shot its own file name in app-specific external
        // storage.
        val file = File(path, System.currentTimeMillis().toString() + ".png")
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // The callback runs on the main thread, where PhotoSaveCallback compresses the file and
        // routes it.
        capture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), PhotoSaveCallback(file, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        // Registered here and removed again in onDestroy.
        ActivityCollector.add(this)
        CameraPermissionStore.migrateLegacyCameraPermission()
        initPermissions()

        // A grant made outside this flow, for example in system settings, is written back so the
        // stored-flag check below passes.
        if (hasCameraPermission()) {
            CameraPermissionStore.setCameraPermissionGranted(true)
        }

        cameraExecutor = Executors.newSingleThreadExecutor()
        converter = ImageConverter(this)

        // A stored refusal while the permission is still missing ends the screen without asking
        // again.
        if (
            CameraPermissionStore.isCameraPermissionRefused() &&
            !hasCameraPermission()
        ) {
            Toast.makeText(
                this,
                "用户拒绝权限申请，请到设置里打开相关权限",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        viewType = intent.getIntExtra("viewFromType", 0)
        scanStatus = intent.getBooleanExtra("scan_status", false)
        intent.getBooleanExtra("isBlowUp", scanStatus)

        loadingDialog = LoadingDialog(this)
        initData()
        immersionStatusBar()
        zoomSeekBar = findViewById(R.id.zoom_seek_bar)
        thumbnailButton = findViewById(R.id.btnImageGallery)
        previewView = findViewById(R.id.cameraPreview)
        rootLayout = findViewById(R.id.container)

        // Zoom starts at progress 0, the widest linear zoom.
        zoomSeekBar?.progress = 0
        setScreenBrightness(0.5f)
        focusImageView = findViewById(R.id.ffv)
        initListener()

        // The stored flag and the live check must both agree; otherwise the tip and the consent
        // dialog appear, and only onAllow reaches the system request.
        if (CameraPermissionStore.isCameraPermissionGranted() && hasCameraPermission()) {
            startCamera()
        } else {
            // The tip is shown for 60000 ms unless one of the dialog or permission callbacks
            // dismisses it first.
            PermissionTip.create(this)
                .setTitle("隐私权限提示")
                .setDuration(60000)
                .setMessage("为了能够获取图片以及编辑照片，我们需要获取您相机和存储权限，请允许我们访问您的相机和存储空间")
                .setColor(Color.RED)
                .show()

            val dialog = PermissionDialog(this, R.style.dialog)
            dialog.show()
            dialog.setOnActionListener(object : PermissionDialog.OnActionListener {
                override fun onRefuse() {
                    PermissionTip.dismiss()
                    CameraPermissionStore.setCameraPermissionRefused(true)
                    Toast.makeText(
                        this@SpyglassToolsActivity, "没有相机授权与本地存储权限授权，无法使用！",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }

                override fun onAllow() {
                    PermissionTip.dismiss()
                    requestCameraPermission()
                }
            })
        }
    }

    /**
     * Undoes the registration made in onCreate and stops the executor.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.activities.remove(this)
        cameraExecutor.shutdown()
    }

    /**
     * Back posts the string event saomiao_back on the default EventBus before finishing, so
     * subscribers can react; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post("saomiao_back")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Refreshes the gallery thumbnail each time the screen returns: the last entry of the scanned
     * photo folder, or a default drawable when it is empty, cropped to a circle.
     */
    override fun onResume() {
        super.onResume()
        val photos: List<String> = ImageFileScanner.getFileList(PhotoFolder.path())
        val builder = (
            if (!photos.isEmpty()) Glide.with(this).load(photos[photos.size - 1])
            else Glide.with(this).load(R.drawable.default_light)
        ).apply(RequestOptions.circleCropTransform())
        builder.into(thumbnailButton!!)
    }

    companion object {
        /**
         * Shared by all instances; hasCameraPermission and the system request both read it.
         */
        private var cameraPermissions = arrayOf(Manifest.permission.CAMERA)

        /**
         * Puts only the viewFromType and isBlowUp extras, so scan mode stays off for activities
         * opened here.
         */
        fun start(context: Context, viewFromType: Int, isBlowUp: Boolean) {
            context.startActivity(
                Intent(context, SpyglassToolsActivity::class.java)
                    .putExtra("viewFromType", viewFromType)
                    .putExtra("isBlowUp", isBlowUp)
            )
        }

        private fun launchCamera(activity: SpyglassToolsActivity) {
            activity.startCamera()
        }

        internal fun recognizeWithText(activity: SpyglassToolsActivity, input: String) {
            // Gives PhotoSaveCallback access to the private submitRecognition.
            activity.submitRecognition(input)
        }

        private fun handleCloseClick(activity: SpyglassToolsActivity, view: View) {
            activity.finish()
        }

        private fun handleShutterClick(activity: SpyglassToolsActivity, view: View) {
            activity.takePhoto()
        }

        private fun handleSwitchCameraClick(activity: SpyglassToolsActivity, view: View) {
            // Any selector other than the default front camera becomes front, then the camera is
            // rebound with the new lens.
            activity.cameraSelector = if (CameraSelector.DEFAULT_FRONT_CAMERA == activity.cameraSelector) {
                CameraSelector.DEFAULT_BACK_CAMERA
            } else {
                CameraSelector.DEFAULT_FRONT_CAMERA
            }
            activity.startCamera()
        }

        private fun handleAlbumClick(activity: SpyglassToolsActivity, view: View) {
            activity.startActivity(Intent(activity, NewAlbumActivity::class.java))
        }

        private fun handleFlashClick(activity: SpyglassToolsActivity, view: View) {
            // The flash mode is fixed when ImageCapture is built, so each change ends in
            // startCamera to rebuild it; the icon changes at once, before the rebind finishes.
            // Example: from ON the mode becomes AUTO with the flash_auto icon.
            when (activity.flashMode) {
                ImageCapture.FLASH_MODE_OFF -> {
                    activity.flashMode = ImageCapture.FLASH_MODE_ON
                    activity.findViewById<ImageButton>(R.id.flashImageButton)
                        .setImageResource(R.drawable.flash_on)
                }

                ImageCapture.FLASH_MODE_ON -> {
                    activity.flashMode = ImageCapture.FLASH_MODE_AUTO
                    activity.findViewById<ImageButton>(R.id.flashImageButton)
                        .setImageResource(R.drawable.flash_auto)
                }

                ImageCapture.FLASH_MODE_AUTO -> {
                    activity.flashMode = ImageCapture.FLASH_MODE_OFF
                    activity.findViewById<ImageButton>(R.id.flashImageButton)
                        .setImageResource(R.drawable.flash_off)
                }
            }
            activity.startCamera()
        }

        private fun bindCameraUseCases(
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            activity: SpyglassToolsActivity
        ) {
            // get does not block here because this runs from the provider future's own listener,
            // after completion.
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(activity.previewView?.surfaceProvider)
            activity.imageCapture = ImageCapture
                .Builder()
                .setFlashMode(activity.flashMode)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()

            // Keeps only the newest 4:3 frame, so slow processing drops frames instead of queueing
            // them.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    // The analyzer runs on the main executor so processFrame can touch views.
                    it.setAnalyzer(
                        ContextCompat.getMainExecutor(activity)
                    ) { image ->
                        handleAnalyzedFrame(activity, image)
                    }
                }
            try {
                // unbindAll first lets a rebind after a flash or lens change replace the earlier
                // use cases; a failed bind, for example with no front camera, is only logged.
                cameraProvider.unbindAll()
                val camera = cameraProvider.bindToLifecycle(
                    activity,
                    activity.cameraSelector,
                    preview,
                    activity.imageCapture,
                    imageAnalyzer
                )
                // Controls are replaced after every successful bind, then tap-to-focus is
                // installed again against the new control.
                activity.cameraControl = camera.cameraControl
                activity.cameraInfo = camera.cameraInfo
                activity.setupTapToFocus()
            } catch (exc: Exception) {
                Log.e("CameraMagnifygActivity", "Use case binding failed", exc)
            }
        }

        private fun handleAnalyzedFrame(activity: SpyglassToolsActivity, image: ImageProxy) {
            // Frames reach processFrame only while captureEnabled is true.
            if (activity.captureEnabled) {
                activity.processFrame(image)
            }
        }

        /**
         * Runs from the 2000 ms delayed post in startCamera and takes the same path as the shutter
         * button.
         */
        private fun takePhotoDelayed(activity: SpyglassToolsActivity) {
            activity.takePhoto()
        }
    }
}
