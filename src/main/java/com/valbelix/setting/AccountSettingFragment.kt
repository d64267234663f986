/*
 * Shows the account settings screen and turns each row tap into an action: opening the policy,
 * about or feedback activity, storing a toggle, or running one of two confirm-then-exit flows.
 * onCreateView inflates the binding, then onViewCreated opens the private "myPreferences" file
 * before calling setupListeners, which needs prefs set to restore the switch. Logout chains
 * showLogoutDialog into showDeleteAccountDialog, while revoke uses a single dialog. Both final
 * confirmations show a toast, wait 3000 ms, clear the app's user data through ActivityManager and
 * call finishAffinity.
 */
package com.valbelix.setting

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R
import databinding.AccountSettingBinding
import base.BaseFragment
import statusbar.Navigation
import com.ralrobex.pic_toolslibrary.PolicyUrls

class AccountSettingFragment : BaseFragment() {
    private var _binding: AccountSettingBinding? = null
    /**
     * Stays null until onViewCreated; every use goes through ?. so reads and writes are skipped
     * while it is null.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Non-null access to _binding; it throws NullPointerException if read before onCreateView has
     * assigned it.
     */
    val binding: AccountSettingBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = AccountSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Navigation.with(this).fitsSystemWindows(false)
        // 初始化 SharedPreferences
        prefs = view.context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        // Must run after prefs is assigned, otherwise the saved switch state is not restored.
        setupListeners(view)
    }

    fun setupListeners(rootView: View) {
        binding.back.setOnClickListener { this.onBackClicked(it) }
        binding.userAgreement.setOnClickListener { this.onUserAgreementClicked(it) }
        binding.privacyPolicy.setOnClickListener { onPrivacyPolicyClicked(it) }
        binding.revokeConsent.setOnClickListener { this.onRevokeClicked(it) }
        binding.logout.setOnClickListener { this.onLogoutButtonClicked(it) }
        binding.about.setOnClickListener { this.onAboutClicked(it) }
        // The feedback row is found by id on rootView rather than through the binding, so rootView
        // must contain R.id.feedbackLayout or this call throws.
        rootView.findViewById<LinearLayout>(R.id.feedbackLayout).setOnClickListener { this.onFeedbackClicked(it) }

        // Load switch state
        prefs?.getBoolean("isSetting", false)?.let {
            // A missing key yields false, so on first use the switch shows off.
            binding.settingSwitch.isChecked = it
        }
        // The listener is attached only after the restored value is set, so restoring the state
        // does not write it back or show the toast.
        binding.settingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            this.onPrivacySwitchChanged(buttonView, isChecked)
        }
    }

    private fun onBackClicked(it: View?) {
        // Finishes the whole host activity, not just this fragment.
        requireActivity().finish()
    }

    private fun onUserAgreementClicked(it: View?) {
        // Both policy handlers pass a title and a PolicyUrls address under the keys
        // PolicyToolsSetActivity exposes; only the title and the URL getter differ between them.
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

    private fun onRevokeClicked(it: View?) {
        showRevokeConsentDialog()
    }

    private fun onLogoutButtonClicked(it: View?) {
        showLogoutDialog()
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
        // commit() writes synchronously on the main thread; the toast below is shown whether or
        // not prefs was null.
        editor?.putBoolean("isSetting", isChecked)?.commit()
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Second and final step of the logout flow, reached only from the positive button of
     * showLogoutDialog.
     */
    private fun showDeleteAccountDialog() {
        val context = requireContext()
        AlertDialog.Builder(context)
            .setTitle("确认注销账号")
            .setMessage("我们将彻底删除你的相关信息，一旦删除将不可恢复，请确认是否注销")
            .setPositiveButton("确认注销") { _, _ ->
                Toast.makeText(context, "操作成功，3秒后应用将自动退出", Toast.LENGTH_LONG).show()
                // Runs in the fragment's lifecycleScope, so if the fragment is destroyed during
                // the 3000 ms delay the coroutine is cancelled and neither clearing nor finishing
                // happens.
                lifecycleScope.launch {
                    delay(3000)
                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData() // 清除应用数据和缓存
                    // Finishes this activity and those below it in the task that share its
                    // affinity.
                    requireActivity().finishAffinity() // 关闭应用
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * First warning of the logout flow; confirming opens showDeleteAccountDialog, and cancelling
     * just dismisses it.
     */
    private fun showLogoutDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("注销提示")
            .setMessage("注销账号是不可恢复的操作，操作之前请确认与账号相关的服务均可进行妥善处理")
            .setPositiveButton("继续注销") { _, _ ->
                showDeleteAccountDialog()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showRevokeConsentDialog() {
        val context = requireContext()
        val packageManager: PackageManager = context.packageManager
        // Reads the app's own label from PackageManager so that the message can name it; appName
        // is inserted three times.
        val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage("""
            撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对"$appName"隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为"$appName"服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供"$appName"的服务。确定撤销?
        """.trimIndent())
            .setPositiveButton("确认撤销") { _, _ ->
                Toast.makeText(context, "操作成功，3秒后应用将自动退出", Toast.LENGTH_LONG).show()
                // Same delayed clear-and-exit sequence as showDeleteAccountDialog, also cancelled
                // if the fragment is destroyed during the delay.
                lifecycleScope.launch {
                    delay(3000)
                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData() // 清除应用数据和缓存
                    requireActivity().finishAffinity() // 关闭应用
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
