/*
 * Shows a banner pinned to the top of the activity's content, inflated from a layout with a
 * coloured title and a message, and removes it after a set time. The chained setters only fill
 * fields, and show() reads them. A single reference in the companion tracks the banner on screen,
 * so showing a new one first removes the last, even across activities.
 */
package tip

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.R

/** A banner at the top of the screen telling why a permission is asked; one at a time. */
class PermissionTip private constructor(private val activity: Activity) {
    private var title = ""
    private var message = ""
    private var color = Color.BLACK
    private var duration = 5000L

    fun setTitle(title: String) = apply { this.title = title }
    fun setMessage(message: String) = apply { this.message = message }
    fun setColor(color: Int) = apply { this.color = color }
    fun setDuration(duration: Long) = apply { this.duration = duration }

    fun show() {
        dismiss()
        val view = activity.layoutInflater.inflate(R.layout.permission_tip, null)
        view.findViewById<TextView>(R.id.tip_title).apply { text = title; setTextColor(color) }
        view.findViewById<TextView>(R.id.tip_message).text = message
        activity.addContentView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        shown = view
        // The identity check stops an older banner's timer (5000 ms unless set) from removing a
        // newer banner shown since.
        view.postDelayed({ if (shown === view) dismiss() }, duration)
    }

    companion object {
        private var shown: View? = null

        fun create(activity: Activity) = PermissionTip(activity)

        fun dismiss() {
            shown?.let { (it.parent as? ViewGroup)?.removeView(it) }
            shown = null
        }
    }
}
