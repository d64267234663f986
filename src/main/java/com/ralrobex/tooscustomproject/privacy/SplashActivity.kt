package com.ralrobex.tooscustomproject.privacy

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import app.privacy.PrivacyAgreementScreen
import statusbar.Navigation
import strings.PrivacyStrings

class SplashActivity : ComponentActivity() {

    /**
     * Waits 1000 ms on the main thread before leaving, so the splash stays visible about one
     * second.
     */
    private fun scheduleMain() {
        Handler(Looper.getMainLooper()).postDelayed({ openMain() }, 1000)
    }

    private fun openMain() {
        // finish() after startActivity removes the splash from the back stack, so Back does not
        // return here.
        startActivity(Intent(this, ScanMenuActivity::class.java))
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
        if (PrivacyPrefs.from(this).store().getBoolean("isAgressment", false)) {
            // 直接跳转到主界面
            scheduleMain()
        } else {
            setContent {
                val str = getString(PrivacyStrings.agreementText)
                PrivacyAgreementScreen(str,
                    {
                        // The flag is stored before navigating, so later launches skip the
                        // agreement screen.
                        PrivacyPrefs.from(this).store().putBoolean("isAgressment", true)
                        scheduleMain()
                    },
                    {
                        finish()
                    },
                    {
                        // The TITLE and CONTENT keys match the extra keys read by the policy
                        // screens; CONTENT carries a URL, not text.
                        Intent(this@SplashActivity, XieYiActivity::class.java)
                            .run {
                                putExtra("TITLE", "用户协议")
                                putExtra("CONTENT", "https://api.agreements.example/agreement/app/user")
                                startActivity(this)
                            }
                    },
                    {
                        Intent(this@SplashActivity, XieYiActivity::class.java)
                            .run {
                                putExtra("TITLE", "隐私政策")
                                putExtra("CONTENT", "https://api.agreements.example/agreement/app/privacy")
                                startActivity(this)
                            }
                    }
                )
            }
        }
    }

}
