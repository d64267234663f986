/*
 * Shows the main settings screen from MainSettingBinding and turns each row tap into a started
 * activity or a stored toggle. onViewCreated opens the private "myPreferences" file before calling
 * setupListeners, which restores the "isSetting" switch and attaches the click handlers. The other
 * two settings fragments read and write the same file and key, so a change made here shows up
 * there the next time their views are created.
 */
package com.valbelix.setting

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import databinding.MainSettingBinding
import base.BaseFragment
import com.ralrobex.pic_toolslibrary.PolicyUrls

class MainSettingFragment : BaseFragment() {
    private var _binding: MainSettingBinding? = null
    /**
     * Null until onViewCreated; guarded with ?. at every use.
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
        // 初始化 SharedPreferences
        prefs = view.context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        // Must follow the prefs assignment, or the switch keeps its layout default.
        setupListeners(view)
    }

    fun setupListeners(view: View) {
        binding.back.setOnClickListener { this.onBackClicked(it) }

        binding.userAgreement.setOnClickListener { this.onUserAgreementClicked(it) }

        binding.privacyPolicy.setOnClickListener { this.onPrivacyPolicyClicked(it) }

        binding.about.setOnClickListener { this.onAboutClicked(it) }

        binding.feedback.setOnClickListener { this.onFeedbackClicked(it) }

        // Load switch state
        prefs?.getBoolean("isSetting", false)?.let {
            // A missing key yields false.
            binding.settingSwitch.isChecked = it
        }
        // Attached after the restored value is set, so restoring it neither writes to prefs nor
        // shows a toast.
        binding.settingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            this.onPrivacySwitchChanged(buttonView, isChecked)
        }
    }

    private fun onBackClicked(it: View?) {
        // Uses the nullable activity, so a tap while detached does nothing instead of throwing.
        activity?.finish()
    }

    private fun onUserAgreementClicked(it: View?) {
        val intent = Intent(requireActivity(), PolicyToolsSetActivity::class.java)
        intent.putExtra(PolicyToolsSetActivity.getTitleExtraKey(), "用户协议")
        intent.putExtra(PolicyToolsSetActivity.getContentExtraKey(), PolicyUrls.getUserAgreementUrl())
        requireActivity().startActivity(intent)
    }

    private fun onPrivacyPolicyClicked(it: View?) {
        val intent = Intent(requireActivity(), PolicyToolsSetActivity::class.java)
        intent.putExtra(PolicyToolsSetActivity.getTitleExtraKey(), "隐私协议")
        intent.putExtra(PolicyToolsSetActivity.getContentExtraKey(), PolicyUrls.getPrivacyUrl())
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
        // commit() writes synchronously; the toast shows even when prefs is null and nothing was
        // saved.
        editor?.putBoolean("isSetting", isChecked)?.commit()
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Builds the fragment with no arguments bundle; all of its state comes from prefs in
         * onViewCreated.
         */
        fun newInstance() = MainSettingFragment()
    }
}
