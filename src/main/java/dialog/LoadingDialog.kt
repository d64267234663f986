package dialog

import android.app.Dialog
import android.content.Context
import res.R

/** A spinner with a word, shown while a request runs; Back closes it. */
class LoadingDialog(context: Context) : Dialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
