/*
 * Wraps a freshly inflated activity_about tree and looks up its four views once, when the binding
 * is built. Each lookup fills a non-null property, so a layout that lacks any of these ids throws
 * at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_about. */
class AboutToolBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: ImageView = rootView.findViewById(R.id.backButton)
    val titleText: TextView = rootView.findViewById(R.id.titleText)
    val versionText: TextView = rootView.findViewById(R.id.versionText)
    val versionArea: LinearLayout = rootView.findViewById(R.id.versionArea)

    override fun getRoot() = rootView

    companion object {
        /**
         * No parent is given, so layout params declared on the layout's root are dropped and the
         * caller decides where the root goes.
         */
        fun inflate(inflater: LayoutInflater) = AboutToolBinding(inflater.inflate(R.layout.activity_about, null, false))
    }
}
