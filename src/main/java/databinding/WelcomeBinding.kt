/*
 * Binds activity_welcome and looks up only versionText, once, at construction. A layout without
 * that id throws there. inflate passes no parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_welcome. */
class WelcomeBinding private constructor(private val rootView: View) : ViewBinding {
    val versionText: TextView = rootView.findViewById(R.id.versionText)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = WelcomeBinding(inflater.inflate(R.layout.activity_welcome, null, false))
    }
}
