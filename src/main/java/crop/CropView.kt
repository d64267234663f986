/*
 * Draws a bitmap scaled to fit and centred in the view, shades the area outside a crop frame and
 * lets the user drag the frame or one of its corners. The frame is kept in picture pixels. onDraw
 * recomputes shown, the picture's on-screen rectangle, and maps the frame into it, and
 * onTouchEvent maps touches back through the same scale. cropped() cuts the framed pixels out of
 * the picture.
 */
package crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging inside the frame moves it,
 * dragging a corner resizes it (to any shape in free style, else keeping aspectRatio).
 */
class CropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var frameColor = Color.WHITE
    var showFrame = true
    var freeStyle = false
    var aspectRatio = 0f
    lateinit var picture: Bitmap
        private set

    /** The frame, in the picture's pixels. */
    private val frame = RectF()
    /**
     * Set by onDraw and empty until the first draw; while it is empty, onTouchEvent ignores
     * touches.
     */
    private val shown = RectF()
    /**
     * Index into the corner list built on ACTION_DOWN (0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right), or -1 to move the whole frame.
     */
    private var dragCorner = -1
    private var lastX = 0f
    private var lastY = 0f
    private val shade = Paint().apply { color = 0x99000000.toInt() }
    private val line = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 4f }

    /** Shows picture with the largest centred frame of the aspect ratio (or the whole picture). */
    fun setPicture(picture: Bitmap) {
        this.picture = picture
        val w = picture.width.toFloat()
        val h = picture.height.toFloat()
        // The largest centred frame of the ratio. A 400x200 picture with ratio 1 is wider than the
        // ratio, so the frame is 200x200 at x 100 to 300; a ratio of 0 or less takes the whole
        // picture.
        val (fw, fh) = when {
            aspectRatio <= 0f -> w to h
            w / h > aspectRatio -> h * aspectRatio to h
            else -> w to w / aspectRatio
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2)
        invalidate()
    }

    fun cropped(): Bitmap = Rect().also(frame::round).let { Bitmap.createBitmap(picture, it.left, it.top, it.width(), it.height()) }

    private fun scale() = shown.width() / picture.width

    override fun onDraw(canvas: Canvas) {
        if (!::picture.isInitialized) return
        // Fit scale: a 1000x500 picture in a 500x500 view gives s = 0.5, shown as 500x250 and
        // offset 125 pixels down.
        val s = minOf(width.toFloat() / picture.width, height.toFloat() / picture.height)
        shown.set(0f, 0f, picture.width * s, picture.height * s)
        shown.offset((width - shown.width()) / 2, (height - shown.height()) / 2)
        canvas.drawBitmap(picture, null, shown, null)
        val f = RectF(shown.left + frame.left * s, shown.top + frame.top * s, shown.left + frame.right * s, shown.top + frame.bottom * s)
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, shade)
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shade)
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, shade)
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, shade)
        if (showFrame) canvas.drawRect(f, line.apply { color = frameColor })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!::picture.isInitialized || shown.isEmpty) return false
        val x = (event.x - shown.left) / scale()
        val y = (event.y - shown.top) / scale()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 48 screen pixels converted to picture pixels, so a corner is as easy to grab at
                // any scale.
                val reach = 48 / scale()
                val corners = listOf(frame.left to frame.top, frame.right to frame.top, frame.left to frame.bottom, frame.right to frame.bottom)
                dragCorner = corners.indexOfFirst { (cx, cy) -> abs(cx - x) < reach && abs(cy - y) < reach }
            }
            MotionEvent.ACTION_MOVE -> if (dragCorner >= 0) resize(x, y) else move(x - lastX, y - lastY)
        }
        // The position is stored on every event, so each MOVE applies only the change since the
        // previous event.
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    private fun move(dx: Float, dy: Float) {
        // Clamping the offset keeps the frame inside the picture; at an edge the frame slides
        // along it instead of stopping.
        frame.offset(dx.coerceIn(-frame.left, picture.width - frame.right), dy.coerceIn(-frame.top, picture.height - frame.bottom))
    }

    private fun resize(x: Float, y: Float) {
        val left = dragCorner % 2 == 0
        val top = dragCorner < 2
        val anchorX = if (left) frame.right else frame.left
        val anchorY = if (top) frame.bottom else frame.top
        // The corner opposite the dragged one stays fixed. Width is at least 32 picture pixels,
        // and so is height when it follows the finger.
        val w = (if (left) anchorX - x else x - anchorX).coerceAtLeast(32f)
        // With a fixed ratio the height follows the width, so vertical finger movement has no
        // effect.
        val h = if (!freeStyle && aspectRatio > 0f) w / aspectRatio else (if (top) anchorY - y else y - anchorY).coerceAtLeast(32f)
        val r = RectF(if (left) anchorX - w else anchorX, if (top) anchorY - h else anchorY, if (left) anchorX else anchorX + w, if (top) anchorY else anchorY + h)
        // A resize that would reach past the picture is dropped whole, so the frame keeps its last
        // valid size.
        if (r.left >= 0 && r.top >= 0 && r.right <= picture.width && r.bottom <= picture.height) frame.set(r)
    }
}
