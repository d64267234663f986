/*
 * Builds a second binding over activity_about and resolves six views eagerly; closeButton is the
 * view with id backButton. Each field is non-null, so a missing id throws as soon as the binding
 * is constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_about. */
class AboutToolSetBinding private constructor(private val rootView: View) : ViewBinding {
    val closeButton: ImageView = rootView.findViewById(R.id.backButton)
    val titleText: TextView = rootView.findViewById(R.id.titleText)
    val logoImage: ImageView = rootView.findViewById(R.id.logoImage)
    val appNameText: TextView = rootView.findViewById(R.id.appNameText)
    val versionText: TextView = rootView.findViewById(R.id.versionText)
    val statusBarSpacer: View = rootView.findViewById(R.id.statusBarSpacer)

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflated without a parent, so the root's own layout params are dropped and the caller
         * attaches the root itself.
         */
        fun inflate(inflater: LayoutInflater) = AboutToolSetBinding(inflater.inflate(R.layout.activity_about, null, false))
    }
}
