package compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/** Picture compression by JPEG quality, and file sizes for showing before and after. */
object ImageCompressUtils {
    private const val TARGET_BYTES = 200 * 1024

    /** The size of the file at path, as "12.34KB" or "1.20MB" ("0B" when there is no file). */
    @JvmStatic
    fun getFileSize(path: String): String {
        val bytes = File(path).length()
        return when {
            bytes >= 1024 * 1024 -> String.format(Locale.US, "%.2fMB", bytes / 1024.0 / 1024.0)
            bytes >= 1024 -> String.format(Locale.US, "%.2fKB", bytes / 1024.0)
            else -> "${bytes}B"
        }
    }

    /**
     * Writes the picture at path as a JPEG into the cache, lowering the quality in steps of 10 until
     * it is at most 200 KB or the quality is down to 10; returns the new file's path.
     */
    @JvmStatic
    fun compressQuality(context: Context, path: String): String {
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("Not a picture: $path")
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > TARGET_BYTES && quality > 10) {
            quality -= 10
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        val file = File(context.cacheDir, "compress_${System.currentTimeMillis()}.jpg")
        file.writeBytes(out.toByteArray())
        return file.absolutePath
    }
}
