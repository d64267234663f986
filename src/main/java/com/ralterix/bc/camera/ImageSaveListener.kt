/*
 * Handles the result of one capture: on success it logs file sizes around a quality compression
 * and opens DisplayPicActivity; on failure it only logs.
 */
package com.ralterix.bc.camera

import android.content.Intent
import android.util.Log

import compress.ImageCompressUtils

import java.io.File

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

/***
 * 拍照保存结果回调
 */
class ImageSaveListener internal constructor(private val photoFile: File, private val activity: CameraWenDangActivity) : ImageCapture.OnImageSavedCallback {
    /**
     * Only logs the error, so the user stays on the camera screen.
     */
    override fun onError(exc: ImageCaptureException) {
        // 拍照失败!
        Log.e("CameraMagnifygActivity", "Photo capture failed: ${exc.message}", exc)
    }

    /**
     * Runs on the main thread, the executor passed to takePicture.
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {

        val mbBefore = ImageCompressUtils.getFileSize(photoFile.absolutePath)

        //压缩
        val compressedPhotoPath = ImageCompressUtils.compressQuality(activity, photoFile.absolutePath)

        val mbAfter = ImageCompressUtils.getFileSize(compressedPhotoPath)
        Log.i("HttpManager", "压缩前" + mbBefore + "压缩后" + mbAfter)

        //压缩后直接跳转到下一个页面
        val intent = Intent(activity, DisplayPicActivity::class.java)
        // Passes photoFile's own path, not compressedPhotoPath.
        intent.putExtra("photo_path", photoFile.absolutePath)
        activity.startActivity(intent)

    }
}
