/*
 * Builds the settings screen. Its rows open the user agreement and privacy policy in
 * PolicyToolsActivity, the about screen and the feedback screen, and a push switch is stored
 * through a PrefsStore-backed property. initView sets the switch from the stored value before
 * attaching its listener. After that, each toggle writes the new value and shows a toast.
 */
package com.ralrobex.pic_toolslibrary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import databinding.PicToolsSettingBinding
import permission.PrefsStore
import toolsres.R

class PicToolsSettingActivity : AppCompatActivity() {

    private var binding: PicToolsSettingBinding? = null

    private fun getBinding(): PicToolsSettingBinding {
        return binding!!
    }

    /**
     * Delegated to PrefsStore under the key push_setting with a default of false, so reads and
     * writes go through the store. WelcomeActivity and PicToolsMainActivity call
     * PrefsStore.initialize in their onCreate.
     */
    private var pushSwitch: Boolean by PrefsStore("push_setting", false)

    private fun isPushEnabled(): Boolean {
        return this.pushSwitch
    }

    private fun onPushSwitchChanged(button: CompoundButton, checked: Boolean) {
        setPushEnabled(checked)
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
    }

    private fun openFeedback(view: View) {
        Intent(this, PicFeedBackActivity::class.java).let {
            this.startActivity(it)
        }
    }

    private fun setPushEnabled(checked: Boolean) {
        this.pushSwitch = checked
    }

    private fun initView() {
        getBinding().titleBar.titleText.text = getString(R.string.setting_title)
        getBinding().titleBar.backButton.setOnClickListener { onCloseClicked(it) }
        getBinding().userAgreementItem.setOnClickListener { openUserAgreement(it) }
        getBinding().privacyPolicyItem.setOnClickListener { openPrivacyPolicy(it) }
        getBinding().aboutItem.setOnClickListener { openAbout(it) }
        // The switch is set before its listener is attached, so loading the initial value neither
        // saves it again nor shows the toast.
        getBinding().switchPush.isChecked = isPushEnabled()
        getBinding().switchPush.setOnCheckedChangeListener { button, checked ->
            onPushSwitchChanged(button, checked)
        }
        getBinding().feedbackItem.setOnClickListener { openFeedback(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun openUserAgreement(view: View) {
        // Both policy rows reuse one activity. They differ only in the title string and the URL
        // passed under the companion's extra keys.
        Intent(this, PolicyToolsActivity::class.java).apply {
            putExtra(PolicyToolsActivity.getTitleExtraKey(), getString(R.string.user_agreement))
            putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getUserAgreementUrl())
        }.let { startActivity(it) }
    }

    private fun openPrivacyPolicy(view: View) {
        Intent(this, PolicyToolsActivity::class.java).apply {
            putExtra(PolicyToolsActivity.getTitleExtraKey(), getString(R.string.privacy_policy))
            putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getPrivacyUrl())
        }.let { startActivity(it) }
    }

    private fun openAbout(view: View) {
        Intent(this, AboutToolActivity::class.java).let {
            this.startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = PicToolsSettingBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initView()
    }
}
