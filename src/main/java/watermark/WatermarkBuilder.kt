/*
 * Copies an ImageView's bitmap into a mutable ARGB_8888 bitmap and draws a text watermark on it,
 * rotated about the picture's centre. create() takes the bitmap from the view, the setters choose
 * tile mode and the text style, and getWatermark() draws and wraps the result, which
 * setToImageView() can hand back to a view. With no text, empty text, or a size of zero or less,
 * the copy comes back unmarked.
 */
package watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import watermarkstyle.WatermarkText

/** Draws a text watermark onto a copy of the picture an ImageView shows: once in the middle, or tiled over it. */
class WatermarkBuilder private constructor(private val background: Bitmap) {
    private var tileMode = false
    private var text: WatermarkText? = null

    fun setTileMode(tileMode: Boolean) = apply { this.tileMode = tileMode }
    fun loadWatermarkText(text: WatermarkText) = apply { this.text = text }

    fun getWatermark(): Watermark {
        val output = background.copy(Bitmap.Config.ARGB_8888, true)
        val mark = text?.takeIf { it.text.isNotEmpty() && it.size > 0 } ?: return Watermark(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mark.color
            alpha = mark.alpha
            // Text size scales with the picture's width: size 20 on a 720-pixel-wide picture gives
            // 20 * 720 / 360 = 40 pixels.
            textSize = (mark.size * output.width / 360).toFloat()
        }
        val canvas = Canvas(output)
        canvas.rotate(mark.rotation.toFloat(), output.width / 2f, output.height / 2f)
        if (!tileMode) {
            // The measured width centres the text horizontally; y is the baseline, so the text
            // sits just above the vertical middle.
            canvas.drawText(mark.text, (output.width - paint.measureText(mark.text)) / 2, output.height / 2f, paint)
            return Watermark(output)
        }
        // Tiles cover the rotated picture's bounding square, one text width plus a gap apart.
        val stepX = paint.measureText(mark.text) + paint.textSize * 2
        val stepY = paint.textSize * 3
        val reach = maxOf(output.width, output.height).toFloat()
        var y = -reach
        while (y < reach * 2) {
            var x = -reach
            while (x < reach * 2) {
                canvas.drawText(mark.text, x, y, paint)
                x += stepX
            }
            y += stepY
        }
        return Watermark(output)
    }

    /** The watermarked picture. */
    class Watermark(val outputImage: Bitmap) {
        fun setToImageView(imageView: ImageView?) {
            imageView?.setImageBitmap(outputImage)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, imageView: ImageView?) =
            WatermarkBuilder((imageView!!.drawable as BitmapDrawable).bitmap)
    }
}
