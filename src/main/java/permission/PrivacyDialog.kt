/*
 * Shows a consent dialog with a title, a welcome line ending in the app name and "!", and a line
 * holding two tappable links. Each link opens PolicyToolsActivity with the user agreement or
 * privacy policy title and URL. The agree and refuse buttons report true or false to the
 * CheckedListener, if one is set, and then dismiss the dialog.
 */
package permission

import android.content.Intent
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.R
import com.ralrobex.pic_toolslibrary.PolicyToolsActivity
import com.ralrobex.pic_toolslibrary.PolicyUrls
import databinding.PrivacyDialogBinding

class PrivacyDialog() : BaseBindingDialog<PrivacyDialogBinding>(0.9f, 0f) {

    private var listener: CheckedListener? = null

    /**
     * Overriding updateDrawState without calling the ClickableSpan version drops both the default
     * underline and the default link color. The link color therefore comes only from the setColor
     * calls in initView.
     */
    private val userAgreementLinkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, PolicyToolsActivity::class.java)
            intent.putExtra(PolicyToolsActivity.getTitleExtraKey(), getString(R.string.user_agreement_title))
            intent.putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getUserAgreementUrl())
            // After the activity starts, the TextView's highlight is made transparent, so the
            // pressed-link background drawn by LinkMovementMethod does not stay visible.
            context?.startActivity(intent)
            (widget as TextView).highlightColor = resources.getColor(android.R.color.transparent)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Works the same way as userAgreementLinkSpan, differing only in the title string and URL.
     */
    private val privacyPolicyLinkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, PolicyToolsActivity::class.java)
            intent.putExtra(PolicyToolsActivity.getTitleExtraKey(), getString(R.string.privacy_policy_title))
            intent.putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getPrivacyUrl())
            context?.startActivity(intent)
            (widget as TextView).highlightColor = resources.getColor(android.R.color.transparent)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * With no listener set, both buttons simply dismiss the dialog.
     */
    private fun onAgreeClick(view: View) {
        listener?.onChecked(true)
        dismiss()
    }

    private fun onRefuseClick(view: View) {
        listener?.onChecked(false)
        dismiss()
    }

    override fun inflateBinding(): PrivacyDialogBinding {
        return PrivacyDialogBinding.inflate(layoutInflater)
    }

    override fun bindListeners() {
        binding.agreeButton.setOnClickListener {
            onAgreeClick(it)
        }
        binding.refuseButton.setOnClickListener {
            onRefuseClick(it)
        }
    }

    override fun initView() {
        // Turns off cancelling, leaving the agree and refuse buttons as the way to close the
        // dialog.
        this.isCancelable = false
        binding.titleText.text = getString(R.string.privacy_dialog_title)
        binding.contentText.setText(getString(R.string.privacy_dialog_welcome) + resources.getString(R.string.app_name) + "!")

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        binding.linkText.movementMethod = LinkMovementMethod.getInstance()

        // Pieces are appended in reading order: prefix, user agreement link, privacy policy link,
        // suffix. The two links carry their ClickableSpan and the link color, and the rest use the
        // normal color.
        val spanBuilder = SpanTextBuilder()
            .append(getString(R.string.privacy_link_prefix))
            .setColor(resources.getColor(R.color.privacy_text_normal))
            .append(getString(R.string.user_agreement_link))
            .setSpan(userAgreementLinkSpan)
            .setColor(resources.getColor(R.color.privacy_text_link))
            .append(getString(R.string.privacy_policy_link))
            .setSpan(privacyPolicyLinkSpan)
            .setColor(resources.getColor(R.color.privacy_text_link))
            .append(getString(R.string.privacy_link_suffix))
            .setColor(resources.getColor(R.color.privacy_text_normal))
            .build()

        binding.linkText.text = spanBuilder
    }

    interface CheckedListener {
        fun onChecked(ischeck: Boolean)
    }

    fun setOnCheckedListener(onCheckedListener: CheckedListener) {
        listener = onCheckedListener
    }
}
