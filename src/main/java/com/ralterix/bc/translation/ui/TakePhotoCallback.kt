/*
 * Handles the result of a CameraX photo capture. On success it wraps the saved file in a file URI
 * and passes it to translateImageFromUri on the view model that the activity supplies. On failure
 * it shows a short toast.
 */
package com.ralterix.bc.translation.ui

import android.net.Uri
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel
import java.io.File

class TakePhotoCallback(private val photoFile: File, private val activity: PhotoTranslationActivity) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // The saved image is read back through the photoFile given at construction, not from
        // outputFileResults.
        val photoUri = Uri.fromFile(photoFile)
        val model: OcrTranslationViewModel = activity.getViewModel()
        model.translateImageFromUri(activity, photoUri)
    }
    override fun onError(exception: ImageCaptureException) {
        Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show()
    }
}
