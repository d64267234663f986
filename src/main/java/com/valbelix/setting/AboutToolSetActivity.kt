/*
 * Fills an about screen with a title, the app icon, the app label and a version string, and sizes
 * a spacer to the status bar height. The logo counts taps in a field kept for the life of the
 * activity. Every tenth tap reads the Android ID, copies it to the clipboard and shows it in a
 * toast.
 */
package com.valbelix.setting

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import common.AppInfoUtil
import common.BaseActivity
import databinding.AboutToolSetBinding
import res.R
import statusbar.Navigation

/**
 * 关于我们
 */
class AboutToolSetActivity : BaseActivity() {

    private var binding: AboutToolSetBinding? = null
    /**
     * Throws if called before onCreate assigns binding.
     */
    fun getBinding(): AboutToolSetBinding {
        return binding!!
    }

    private fun getAppName(): String {
        // Any failure to read the label falls back to the app_name resource; getOrDefault
        // evaluates that fallback even when it is not needed.
        return runCatching {
            packageManager.getApplicationLabel(applicationInfo).toString()
        }.getOrDefault(getString(R.string.app_name))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AboutToolSetBinding.inflate(layoutInflater)

        setContentView(getBinding().root)

        getBinding().closeButton.setOnClickListener {
            finish()
        }
        getBinding().titleText.text = "关于我们"

        getBinding().logoImage.setImageResource(R.drawable.ic_app_icon)
        getBinding().appNameText.text = getAppName()
        // For example, version name 1.2.0 is shown as V1.2.0.
        getBinding().versionText.text = "V${AppInfoUtil.getVersionName(this)}"
        getBinding().logoImage.setOnClickListener {
            copyDeviceIdAfterTaps()
        }

        Navigation.with(this)
            .statusBarColor(R.color.app_primary)
            .fitsSystemWindows(false)
            .init()

        // The status bar is not fitted, so content draws beneath it; the spacer's height pushes
        // content below it. If the spacer has no layout params, this step is skipped.
        val param = getBinding().statusBarSpacer.layoutParams
        if (param != null) {
            param.height = Navigation.statusBarHeight(this)
            getBinding().statusBarSpacer.layoutParams = param
        }
    }

    // 获取 android_id
    fun getAndroidId(context: Context): String? {
        // Any throwable gives an empty string, so callers get "" rather than an exception.
        return try {
            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Throwable) {
            ""
        }
    }

    private var clickCount = 0

    fun copyDeviceIdAfterTaps() {
        // Taps 1 to 9 do nothing. Tap 10 copies the ID and resets the count, so tap 20 copies it
        // again.
        clickCount++

        if (clickCount >= 10) {
            clickCount = 0

            val androidId = getAndroidId(this)

            val clipboard = getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
            // The copied value may be null or empty when the lookup gives nothing.
            val clip = android.content.ClipData.newPlainText("Label", androidId)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(this, "已复制到粘贴板：$androidId", Toast.LENGTH_LONG).show()
        }
    }

}
