package a6

import android.widget.Toast
import com.ralrobex.tooscustomproject.App

/** Short toasts shown from anywhere in the app. */
object m_2 {
    @JvmStatic
    fun m(text: CharSequence) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
}
