/*
 * Binds activity_policy and resolves its header, close button, two texts and web view when
 * constructed. closeButton is the view with id backButton, and header is typed as a plain View. A
 * missing id throws at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_policy. */
class PolicyBinding private constructor(private val rootView: View) : ViewBinding {
    val header: View = rootView.findViewById(R.id.header)
    val closeButton: ImageView = rootView.findViewById(R.id.backButton)
    val titleText: TextView = rootView.findViewById(R.id.titleText)
    val subtitleText: TextView = rootView.findViewById(R.id.subtitleText)
    val webView: WebView = rootView.findViewById(R.id.webView)

    override fun getRoot() = rootView

    companion object {
        /**
         * No parent: the root's declared layout params are dropped.
         */
        fun inflate(inflater: LayoutInflater) = PolicyBinding(inflater.inflate(R.layout.activity_policy, null, false))
    }
}
