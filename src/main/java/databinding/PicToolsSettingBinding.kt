/*
 * Binds activity_pic_tools_setting: five views and a switch are found on the root, and the two
 * title views through TitleBar. TitleBar searches only inside the titleBar subtree, so titleText
 * and backButton must sit within it. All lookups run at construction and throw when an id is
 * missing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_pic_tools_setting, with its included title bar. */
class PicToolsSettingBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Lookups start at the titleBar view, not the root, so a view with the same id elsewhere on
     * the screen is never picked.
     */
    class TitleBar(view: View) {
        val titleText: TextView = view.findViewById(R.id.titleText)
        val backButton: ImageView = view.findViewById(R.id.backButton)
    }

    val titleBar = TitleBar(rootView.findViewById(R.id.titleBar))
    val userAgreementItem: TextView = rootView.findViewById(R.id.userAgreementItem)
    val privacyPolicyItem: TextView = rootView.findViewById(R.id.privacyPolicyItem)
    val aboutItem: TextView = rootView.findViewById(R.id.aboutItem)
    val switchPush: Switch = rootView.findViewById(R.id.switchPush)
    val feedbackItem: TextView = rootView.findViewById(R.id.feedbackItem)

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflated with no parent; the caller attaches the root.
         */
        fun inflate(inflater: LayoutInflater) = PicToolsSettingBinding(inflater.inflate(R.layout.activity_pic_tools_setting, null, false))
    }
}
