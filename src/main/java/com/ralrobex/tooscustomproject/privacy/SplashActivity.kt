/*
 * Gates app entry on a stored consent flag. If the flag is already set, scheduleMain waits one
 * second on the main looper and then opens ScanMenuActivity. If it is not set, the activity shows
 * a Compose screen with four callbacks: the first saves the flag and schedules the same
 * navigation, the second closes the activity, and the last two open XieYiActivity with a title and
 * a document URL.
 */
package com.ralrobex.tooscustomproject.privacy

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import app.privacy.PrivacyAgreementScreen
import com.ralrobex.pic_toolslibrary.PolicyToolsActivity
import com.ralrobex.pic_toolslibrary.PolicyUrls
import statusbar.Navigation
import com.ralrobex.tooscustomproject.R

class SplashActivity : ComponentActivity() {

    private fun scheduleMain() {
        // A new main-looper Handler is made on each call, so openMain runs on the UI thread about
        // 1000 ms later.
        Handler(Looper.getMainLooper()).postDelayed({ openMain() }, 1000)
    }

    private fun openMain() {
        startActivity(Intent(this, ScanMenuActivity::class.java))
        // Finishing here takes the splash off the back stack, so Back from the main screen does
        // not return to it.
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 开启并设置状态栏透明
        Navigation.with(this)
            .transparentStatusBar(true)
            .fitsSystemWindows(true)
            .init()

        // 检查是否已经同意隐私政策
        if (PrivacyPrefs.from(this).getBoolean("isAgressment", false)) {
            // 直接跳转到主界面
            scheduleMain()
        } else {
            setContent {
                val str = getString(R.string.app_name)
                PrivacyAgreementScreen(str,
                    {
                        // The key must be spelled exactly like the one read in onCreate, or
                        // consent is never seen on the next launch.
                        PrivacyPrefs.from(this).putBoolean("isAgressment", true)
                        scheduleMain()
                    },
                    {
                        // Nothing is saved on this path, so the consent screen appears again on
                        // the next launch.
                        finish()
                    },
                    {
                        // The content extra carries a URL, not text.
                        Intent(this@SplashActivity, XieYiActivity::class.java)
                            .run {
                                // The extra keys come from PolicyToolsActivity, so the receiving
                                // screen reads the same names.
                                putExtra(PolicyToolsActivity.getTitleExtraKey(), "用户协议")
                                putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getUserAgreementUrl())
                                startActivity(this)
                            }
                    },
                    {
                        // Built the same way as the user-agreement intent, with only the title and
                        // URL changed.
                        Intent(this@SplashActivity, XieYiActivity::class.java)
                            .run {
                                putExtra(PolicyToolsActivity.getTitleExtraKey(), "隐私政策")
                                putExtra(PolicyToolsActivity.getContentExtraKey(), PolicyUrls.getPrivacyUrl())
                                startActivity(this)
                            }
                    }
                )
            }
        }
    }

}
