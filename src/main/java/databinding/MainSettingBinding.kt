/*
 * Binds setting_screen and resolves seven views when constructed: title is titleText, back is
 * backButton and feedback is the LinearLayout feedbackLayout. Each lookup feeds a non-null
 * property, so a missing id throws immediately.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout setting_screen. */
class MainSettingBinding private constructor(private val rootView: View) : ViewBinding {
    val title: TextView = rootView.findViewById(R.id.titleText)
    val back: ImageView = rootView.findViewById(R.id.backButton)
    val userAgreement: TextView = rootView.findViewById(R.id.userAgreement)
    val privacyPolicy: TextView = rootView.findViewById(R.id.privacyPolicy)
    val about: TextView = rootView.findViewById(R.id.about)
    val feedback: LinearLayout = rootView.findViewById(R.id.feedbackLayout)
    val settingSwitch: Switch = rootView.findViewById(R.id.settingSwitch)

    override fun getRoot() = rootView

    companion object {
        /**
         * The parent lends its layout params while inflating, and the root joins it only if
         * attachToParent is true. When parent is null nothing is added, whatever the flag says.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MainSettingBinding(inflater.inflate(R.layout.setting_screen, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
