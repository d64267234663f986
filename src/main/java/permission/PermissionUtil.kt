/*
 * Decides whether a storage-dependent action gets success, denial, only a toast, or an explanation
 * followed by a storage request. checkPermission reads two stored flags. explanationShown records
 * that the explanation dialog was answered, and the "isGetFilePremiss" boolean in
 * PrefsStore.sharedPrefs() records a refusal. On the first call it shows a PermissionTip and a
 * PermissionDialog. The dialog's buttons then either start the system request through
 * requestStoragePermission or record the refusal.
 */
package permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.R
import tip.PermissionTip

abstract class PermissionUtil{
    companion object Checker {
        /**
         * Backs explanationShown through delegation, created with the name "is_bt_premiss" and a
         * default of false.
         */
        private val prefs = PrefsStore("is_bt_premiss", false)

        interface PermissionListener {
            fun onSuccess()//有存储权限
            fun onDenied()
        }

        // 是否已经弹出过权限说明弹窗
        private var explanationShown by prefs

        /**
         * Asks for both read and write storage. When the request calls onDenied, the listener gets
         * onDenied and isGetFilePremiss is stored, so later checks stop at the toast until write
         * permission is granted.
         */
        private fun requestStoragePermission(context: Context, premissListener: PermissionListener) {
            PermissionRequest.with(context)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : PermissionCallback {
                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        premissListener.onDenied()
                        PrefsStore.sharedPrefs().edit().putBoolean("isGetFilePremiss", true).apply()
                    }

                    // onSuccess is called whatever isAll says, so a partial grant still counts as
                    // success.
                    override fun onGranted(permissions: MutableList<String>?, isAll: Boolean) {
                        premissListener.onSuccess()
                    }
                })
        }

        fun checkPermission(context: Context, premissListener: PermissionListener) {
            // Runs first because both the next check and the explanationShown read go through
            // PrefsStore.
            PrefsStore.initialize(context)
            // Example: after a refusal with write access still missing, the toast shows and the
            // listener gets no callback at all. Once write access is granted, the flag alone no
            // longer stops the call.
            if (PrefsStore.sharedPrefs().getBoolean("isGetFilePremiss", false) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "获取本地文件权限被拒绝，请到设置页面开启权限", Toast.LENGTH_LONG).show()
                return
            }
            //已提示过，按当前权限状态回调
            if (explanationShown) {
                // Only write access is checked here, not read.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    premissListener.onSuccess()
                } else {
                    premissListener.onDenied()
                }
                return
            } else {
                // context must be an Activity here, or the cast fails.
                PermissionTip
                    .create(context as Activity)
                    .setTitle("隐私权限提示")
                    .setMessage("为了更好的体验，我们需要获取您相机权限，请允许我们访问您的本地存储权限")
                    .setColor(Color.RED)
                    .setDuration(40000L)
                    .show()
                val dialog = PermissionDialog(context, R.style.PermissionDialogStyle)
                dialog.show()
                // Both buttons set explanationShown, so the explanation dialog appears only once.
                // Setting the listener after show still works because a tap is handled only after
                // this call returns.
                dialog.setListener(object : PermissionDialog.ConfirmListener {
                    override fun onRefuse() {//拒绝
                        explanationShown = true
                        PrefsStore.sharedPrefs().edit().putBoolean("isGetFilePremiss", true).apply()
                        premissListener.onDenied()
                    }

                    // explanationShown is set right after the request starts, whatever its result,
                    // so later calls take the status-check branch above.
                    override fun onAllow() {//确定
                        requestStoragePermission(context, premissListener)
                        explanationShown = true
                    }

                })
            }
        }

    }
}
