/*
 * Converts one YUV 4:2:0 frame per call into the caller's bitmap, pixel by pixel in integer
 * arithmetic. A pixel buffer is kept between calls and reallocated only when the frame's pixel
 * count changes. The bitmap must be mutable and at least the frame's size, or setPixels throws.
 */
package imaging

import android.content.Context
import android.graphics.Bitmap
import android.media.Image

/** Converts a camera frame (YUV_420_888) into an ARGB bitmap of the same size. */
class ImageConverter(context: Context) {
    private var pixels = IntArray(0)

    fun convert(image: Image, output: Bitmap) {
        val (yPlane, uPlane, vPlane) = image.planes
        val width = image.width
        val height = image.height
        if (pixels.size != width * height) pixels = IntArray(width * height)
        val y = yPlane.buffer
        val u = uPlane.buffer
        val v = vPlane.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                // and 255 undoes Kotlin's signed bytes, so -1 reads as 255. Row and pixel strides
                // let the same indexing read both planar and interleaved planes.
                val luma = (y.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 255) - 16
                // Each chroma sample covers a 2 by 2 block, so pixel (row 5, column 7) reads
                // chroma row 2, column 3.
                val chroma = row / 2 * uPlane.rowStride + col / 2 * uPlane.pixelStride
                val cb = (u.get(chroma).toInt() and 255) - 128
                val cr = (v.get(row / 2 * vPlane.rowStride + col / 2 * vPlane.pixelStride).toInt() and 255) - 128
                // Products carry 10 fraction bits, which shr 10 removes. Example: Y 235 with U and
                // V 128 gives c = 1192 × 219 = 261048, and 261048 shr 10 = 254 in every channel.
                val c = 1192 * luma.coerceAtLeast(0)
                val r = ((c + 1634 * cr) shr 10).coerceIn(0, 255)
                val g = ((c - 833 * cr - 400 * cb) shr 10).coerceIn(0, 255)
                val b = ((c + 2066 * cb) shr 10).coerceIn(0, 255)
                pixels[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height)
    }
}
