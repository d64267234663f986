package watermarkstyle

import android.graphics.Color

/** A text watermark's look: colour (RGB), alpha (0..255), size (dp on a 360 dp wide picture) and rotation in degrees. */
class WatermarkText(val text: String) {
    internal var color = Color.BLACK
    internal var alpha = 255
    internal var size = 20.0
    internal var rotation = 0.0

    fun setTextColor(color: Int) = apply { this.color = color }
    fun setTextAlpha(alpha: Int) = apply { this.alpha = alpha }
    fun setTextSize(size: Double) = apply { this.size = size }
    fun setRotation(rotation: Double) = apply { this.rotation = rotation }
}
