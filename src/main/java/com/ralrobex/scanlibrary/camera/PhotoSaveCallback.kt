/*
 * Receives the outcome of an ImageCapture save into savedFile: failures are only logged, while a
 * saved photo is compressed, its sizes before and after are logged, and the compressed path is
 * passed on.
 */
package com.ralrobex.scanlibrary.camera

import android.util.Log

import com.ralrobex.scanlibrary.img.PicStyleActivity

import compress.ImageCompressUtils

import java.io.File

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

internal class PhotoSaveCallback(
    private val savedFile: File,
    private val activity: SpyglassToolsActivity,
) : ImageCapture.OnImageSavedCallback {
    override fun onError(exc: ImageCaptureException) {
        Log.e("CameraMagnifygActivity", "Photo capture failed: ${exc.message}", exc)
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        val before = ImageCompressUtils.getFileSize(savedFile.absolutePath)
        val compressedPath = ImageCompressUtils.compressQuality(activity, savedFile.absolutePath)
        val after = ImageCompressUtils.getFileSize(compressedPath)
        Log.i("HttpManager", "压缩前" + before + "压缩后" + after)
        // View type 9 opens the styling screen and closes the camera; every other type submits the
        // compressed path for recognition.
        if (activity.viewType == 9) {
            PicStyleActivity.start(activity, compressedPath)
            activity.finish()
        } else {
            SpyglassToolsActivity.recognizeWithText(activity, compressedPath)
        }
    }
}
