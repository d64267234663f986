/*
 * Shows a dialog that stays open on outside touches; its allow and refuse views each dismiss it
 * and then notify whichever listeners are set. Both listener kinds can be registered at once: on a
 * click OnActionListener hears first, then Listener. With neither set, a click only dismisses.
 * Back still cancels the dialog without calling either one.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import app.R

/** Explains a permission before it is asked; the answer goes to whichever listener is set. */
class PermissionDialog(context: Context, style: Int) : Dialog(context, style) {
    /**
     * Both methods have empty defaults, so an implementer can override just one.
     */
    interface OnActionListener {
        fun onAllow() {}
        fun onRefuse() {}
    }

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }

    private var actionListener: OnActionListener? = null
    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_permission_action)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.permission_allow).setOnClickListener {
            dismiss()
            actionListener?.onAllow()
            listener?.onConfirm()
        }
        findViewById<View>(R.id.permission_refuse).setOnClickListener {
            dismiss()
            actionListener?.onRefuse()
            listener?.onCancel()
        }
    }

    /**
     * Replaces any earlier OnActionListener; a Listener set through setListener is held separately
     * and stays.
     */
    fun setOnActionListener(listener: OnActionListener) {
        actionListener = listener
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
