/*
 * Returns a PreviewView callback that obtains the CameraX process provider asynchronously on the
 * main executor. It binds the back camera to the lifecycle owner with a preview and a low-latency
 * still capture. Each call repeats the whole setup.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

/**
 * PreviewView update hook. Bound to CameraX lifecycle.
 */
internal fun PreviewBinder(
    context: Context,
    onImageCaptureReady: (ImageCapture) -> Unit,
    lifecycleOwner: LifecycleOwner
): (PreviewView) -> Unit = { previewView ->
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    cameraProviderFuture.addListener({
        // The listener runs only after the future completes, so get() does not wait here.
        val cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
        val imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()
        // The capture use case reaches the caller before the bind attempt below.
        onImageCaptureReady(imageCapture)
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // Rebind the back camera with the preview and capture use cases
            cameraProvider.unbindAll()
            // unbindAll first drops use cases from any earlier bind, so a repeated call replaces
            // them rather than adding more.
            cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageCapture)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }, ContextCompat.getMainExecutor(context))
}
