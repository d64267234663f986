package common

import android.widget.Toast
import com.ralrobex.tooscustomproject.App

/** Short toasts shown from anywhere in the app. */
object ToastUtil {
    @JvmStatic
    fun show(text: CharSequence) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
}
