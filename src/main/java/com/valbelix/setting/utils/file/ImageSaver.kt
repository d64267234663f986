package com.valbelix.setting.utils.file

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment

import java.io.File
import java.io.OutputStream

object ImageSaver {

    /**
     * Writes [bitmap] as a PNG into the folder [album] of the shared Pictures folder, has the
     * gallery index it and returns the file's path.
     */
    fun saveImageToGallery(context: Context, album: String, bitmap: Bitmap): String =
        save(context, album, "png") { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** The same for a picture file, copied as it is (a compressed JPEG stays as small). */
    fun saveImageToGallery(context: Context, album: String, picture: File): String =
        save(context, album, picture.extension) { out -> picture.inputStream().use { it.copyTo(out) } }

    private fun save(context: Context, album: String, extension: String, write: (OutputStream) -> Unit): String {
        val dir = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_PICTURES}/$album")
        dir.mkdirs()
        // Pictures saved within one millisecond (the nine of a grid) get a running number, so none replaces another.
        val stamp = System.currentTimeMillis()
        val file = generateSequence(0) { it + 1 }.map { File(dir, "${album}_$stamp${if (it > 0) "_$it" else ""}.$extension") }.first { !it.exists() }
        file.outputStream().use(write)
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        return file.path
    }
}
