/*
 * Sends each touch to a pinch detector and, while no pinch is under way, to a tap detector, then
 * reports what they find through one TouchCallback. The view is remembered on every event so
 * double taps can be scaled to its size. With no callback set, gestures are still detected but
 * dropped.
 */
package gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/** Turns touches on a camera preview into taps, double taps (as fractions of the view), long presses and pinch zooms. */
class PreviewTouchListener(context: Context) : View.OnTouchListener {
    interface TouchCallback {
        fun zoom(scaleFactor: Float)
        fun click(x: Float, y: Float)
        fun doubleClick(xWeight: Float, yWeight: Float)
        fun longPress(x: Float, y: Float)
    }

    private var callback: TouchCallback? = null
    private var view: View? = null

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Fires only once a second tap can no longer follow, so a double tap never also produces a
        // click.
        override fun onSingleTapConfirmed(e: MotionEvent) = true.also { callback?.click(e.x, e.y) }

        override fun onDoubleTap(e: MotionEvent) = true.also {
            // Example: a double tap at (270, 960) on a 1080 by 1920 view reports (0.25, 0.5).
            view?.let { callback?.doubleClick(e.x / it.width, e.y / it.height) }
        }

        override fun onLongPress(e: MotionEvent) {
            callback?.longPress(e.x, e.y)
        }
    })

    private val scale = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Returning true makes the next factor count from this event, so each zoom gets the step
        // since the last call, not the total since the pinch began.
        override fun onScale(detector: ScaleGestureDetector) = true.also { callback?.zoom(detector.scaleFactor) }
    })

    fun setTouchCallback(callback: TouchCallback) {
        this.callback = callback
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        view = v
        scale.onTouchEvent(event)
        // Leaving the tap detector out mid-pinch keeps two-finger moves from becoming taps or long
        // presses.
        if (!scale.isInProgress) gestures.onTouchEvent(event)
        // Consuming every event, the first down included, keeps the rest of each gesture coming
        // here.
        return true
    }
}
