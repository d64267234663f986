/*
 * Builds the storage-permission explanation dialog from R.layout.dialog_permission as soon as the
 * dialog is constructed. Its allow and refuse views call the ConfirmListener given to setListener
 * and then dismiss the dialog.
 */
package permission

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import app.R

internal class PermissionDialog(context: Context, style: Int) : Dialog(context, style) {
    interface ConfirmListener {
        fun onAllow()
        fun onRefuse()
    }

    private var context: Context? = context

    /**
     * initView runs before the listener initializer below. This does no harm because the click
     * handlers read listener only when a view is tapped.
     */
    init {
        initView()
    }

    private var listener: ConfirmListener? = null
    private var finishOnDismiss = false


    private fun onDismiss(di: DialogInterface) {
        if (finishOnDismiss) {
            (context as Activity).finish()
        }
    }


    fun initView() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_permission, null))
        setOnDismissListener { di: DialogInterface -> this.onDismiss(di) }
        // Only outside taps are blocked. Back still dismisses the dialog without calling either
        // listener method.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.permission_message).text = context?.getString(R.string.permission_dialog_message)
        findViewById<TextView>(R.id.permission_allow).setOnClickListener {
            listener?.onAllow()
            dismiss()
        }
        findViewById<TextView>(R.id.permission_refuse).setOnClickListener {
            listener?.onRefuse()
            dismiss()
        }
    }

    /**
     * 设置确定取消监听
     */
    fun setListener(onDialogClickListener: ConfirmListener) {
        listener = onDialogClickListener
    }
}
