// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle), over the stand-in
// camera of androidx.camera.core: binds use cases to a lifecycle; the camera opens while it is started.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.boundCameras
import androidx.camera.core.future
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor(private val context: Context) {
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera =
        Camera(context, lifecycleOwner, useCases.filterNotNull())

    fun unbindAll() {
        boundCameras.toList().forEach { it.unbind() }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = future { ProcessCameraProvider(context.applicationContext) }
    }
}
