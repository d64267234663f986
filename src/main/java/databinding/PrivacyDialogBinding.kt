/*
 * Binds dialog_privacy and finds its title, content, link and two button TextViews once, when
 * built. A missing id throws at construction, since every field is non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout dialog_privacy. */
class PrivacyDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val titleText: TextView = rootView.findViewById(R.id.titleText)
    val contentText: TextView = rootView.findViewById(R.id.contentText)
    val linkText: TextView = rootView.findViewById(R.id.linkText)
    val agreeButton: TextView = rootView.findViewById(R.id.agreeButton)
    val refuseButton: TextView = rootView.findViewById(R.id.refuseButton)

    override fun getRoot() = rootView

    companion object {
        /**
         * No parent: the caller places the root, for example as a dialog's content.
         */
        fun inflate(inflater: LayoutInflater) = PrivacyDialogBinding(inflater.inflate(R.layout.dialog_privacy, null, false))
    }
}
