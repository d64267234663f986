/*
 * Runs the splash screen. On a first launch, tracked by a PrefsStore-backed flag, it shows a
 * privacy dialog and then either proceeds or closes, depending on the user's choice. Later
 * launches go straight to a delayed switch to PicToolsMainActivity. That switch is a Runnable
 * posted on the main looper and removed in onDestroy.
 */
package com.ralrobex.pic_toolslibrary

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import databinding.WelcomeBinding
import permission.PrefsStore
import permission.PrivacyDialog

class WelcomeActivity : AppCompatActivity() {

    private var binding: WelcomeBinding? = null
    /**
     * Reads true until setFirstLaunch(false) stores an acceptance. A decline leaves it true, so
     * the dialog shows again on the next launch.
     */
    private var isFirst: Boolean by PrefsStore("isFirst", true)

    private val handler = Handler(Looper.getMainLooper())
    private val delayedNavigation = Runnable { navigateToMain() }

    private fun scheduleMainNavigation() {
        handler.postDelayed(delayedNavigation, 3000L)
    }

    private fun isFirstLaunch(): Boolean {
        return this.isFirst
    }

    private fun setFirstLaunch(isFirst: Boolean) {
        this.isFirst = isFirst
    }

    private fun navigateToMain() {
        startActivity(Intent(this, PicToolsMainActivity::class.java))
        finish()
    }

    private fun getBinding(): WelcomeBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before isFirstLaunch() first reads the stored flag.
        PrefsStore.initialize(this.applicationContext)

        binding = WelcomeBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        getBinding().versionText.text = "v1.0.0"
        if (isFirstLaunch()) {
            val dialog = PrivacyDialog()
            dialog.show(supportFragmentManager, "dialog")
            dialog.setOnCheckedListener(object : PrivacyDialog.CheckedListener {
                override fun onChecked(isChecked: Boolean) {
                    if (isChecked) {
                        setFirstLaunch(false)
                        scheduleMainNavigation()
                    } else {
                        finish()
                    }
                }
            })
        } else {
            scheduleMainNavigation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending Runnable keeps navigateToMain from running after this activity is
        // gone, for example when it is closed within the 3000 ms delay.
        handler.removeCallbacks(delayedNavigation)
    }
}
