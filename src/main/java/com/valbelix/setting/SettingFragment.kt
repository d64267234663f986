/*
 * Shows a settings screen by reusing the MainSettingBinding layout, retitling it at runtime and
 * wiring the same rows as the main settings screen. onViewCreated calls
 * Navigation.with(this).fitsSystemWindows(false), opens the private "myPreferences" file and only
 * then calls setupListeners, which restores the "isSetting" switch before attaching its listener.
 * The two policy handlers log the URL they hand to PolicyToolsSetActivity under the tag
 * "SettingFragment" before starting it.
 */
package com.valbelix.setting

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import res.R
import databinding.MainSettingBinding
import base.BaseFragment
import statusbar.Navigation
import com.ralrobex.pic_toolslibrary.PolicyUrls

class SettingFragment : BaseFragment() {
    private var _binding: MainSettingBinding? = null
    /**
     * Null until onViewCreated; every read and write uses ?. and is skipped while null.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Throws NullPointerException if read before onCreateView has assigned _binding.
     */
    val binding: MainSettingBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MainSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Navigation.with(this).fitsSystemWindows(false)
        // 初始化 SharedPreferences
        prefs = view.context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        // Must follow the prefs assignment, otherwise the switch is not restored.
        setupListeners(view)
    }

    fun setupListeners(view: View) {
        // Overwrites the layout's title, so this screen shows its own heading while sharing
        // MainSettingBinding.
        binding.title.text = "设置"
        binding.back.setOnClickListener { this.onBackClicked(it) }
        binding.userAgreement.setOnClickListener { this.onUserAgreementClicked(it) }
        binding.privacyPolicy.setOnClickListener { this.onPrivacyPolicyClicked(it) }
        binding.about.setOnClickListener { this.onAboutClicked(it) }
        // Looked up by id on the root view instead of through the binding; if the layout lacks
        // R.id.feedbackLayout this call throws.
        view.findViewById<LinearLayout>(R.id.feedbackLayout)
            .setOnClickListener { this.onFeedbackClicked(it) }

        // Load switch state
        prefs?.getBoolean("isSetting", false)?.let {
            // A missing key yields false, so the switch starts off.
            binding.settingSwitch.isChecked = it
        }
        // Attached only after the restored value is applied, so restoring the state does not fire
        // a write and a toast.
        binding.settingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            this.onPrivacySwitchChanged(buttonView, isChecked)
        }
    }

    private fun onBackClicked(it: View?) {
        // Finishes the host activity rather than popping this fragment.
        requireActivity().finish()
    }

    private fun onUserAgreementClicked(it: View?) {
        val intent = Intent(requireActivity(), PolicyToolsSetActivity::class.java)
        intent.putExtra(PolicyToolsSetActivity.getTitleExtraKey(), "用户协议")
        intent.putExtra(
            PolicyToolsSetActivity.getContentExtraKey(),
            PolicyUrls.getUserAgreementUrl()
        )
        // Debug log of the user agreement URL, written just before the activity starts.
        Log.d("SettingFragment", "userUrl>>" + PolicyUrls.getUserAgreementUrl())
        requireActivity().startActivity(intent)
    }

    private fun onPrivacyPolicyClicked(it: View?) {
        val intent = Intent(requireActivity(), PolicyToolsSetActivity::class.java)
        intent.putExtra(PolicyToolsSetActivity.getTitleExtraKey(), "隐私协议")
        intent.putExtra(
            PolicyToolsSetActivity.getContentExtraKey(),
            PolicyUrls.getPrivacyUrl()
        )
        // Debug log of the privacy URL, under the same tag as the user agreement log.
        Log.d("SettingFragment", "policyUrl>>" + PolicyUrls.getPrivacyUrl())
        requireActivity().startActivity(intent)
    }

    private fun onAboutClicked(it: View?) {
        val intent = Intent(requireActivity(), AboutToolSetActivity::class.java)
        requireActivity().startActivity(intent)
    }

    private fun onFeedbackClicked(it: View?) {
        val intent = Intent(activity, FeedBackSettingActivity::class.java)
        startActivity(intent)
    }

    private fun onPrivacySwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val editor = prefs?.edit()
        // commit() writes synchronously on the main thread; the toast appears whether or not prefs
        // was null.
        editor?.putBoolean("isSetting", isChecked)?.commit()
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; its state is loaded from prefs once the view
         * exists.
         */
        fun newInstance() = SettingFragment()
    }
}
