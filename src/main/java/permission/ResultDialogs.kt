package permission

import android.content.Context
import androidx.appcompat.app.AlertDialog

object ResultDialogs {
    /** Shows a scan's result text under title. */
    fun showResult(context: Context, title: String, content: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton("确定", null).show()
    }
}
