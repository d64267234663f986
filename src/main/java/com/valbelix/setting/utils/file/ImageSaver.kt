package com.valbelix.setting.utils.file

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment

import java.io.File

object ImageSaver {

    /**
     * Writes [bitmap] as a PNG into the folder [album] of the shared Pictures folder, has the
     * gallery index it and returns the file's path.
     */
    fun saveImageToGallery(context: Context, album: String, bitmap: Bitmap): String {
        val dir = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_PICTURES}/$album")
        dir.mkdirs()
        val file = File(dir, "${album}_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/png"), null)
        return file.path
    }
}
