/*
 * Shows a static about screen: onCreate inflates AboutToolBinding, sets the title and version
 * text, and wires the back button and the version area. Each tap on the version area feeds a
 * counter in copyAndroidIdToClipboard, which copies the device's Android ID to the clipboard and
 * shows it in a toast once enough taps have been made.
 */
package com.ralrobex.pic_toolslibrary

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import databinding.AboutToolBinding

class AboutToolActivity : AppCompatActivity() {

    /**
     * Counts version-area taps since the last copy. It lives only in this activity instance, so it
     * starts again at 0 whenever the activity is recreated.
     */
    private var clickCount = 0

    private var binding: AboutToolBinding? = null

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onVersionClicked(view: View) {
        copyAndroidIdToClipboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutToolBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding!!.backButton.setOnClickListener { onCloseClicked(it) }
        binding!!.titleText.text = "关于我们"
        binding!!.versionText.text = "V1.0.0"
        binding!!.versionArea.setOnClickListener { onVersionClicked(it) }
    }

    /**
     * Any Throwable from the lookup is caught and turned into an empty string. Callers therefore
     * get the stored value, a null from the lookup, or an empty string.
     */
    fun getAndroidId(context: Context): String? {
        return try {
            Settings.System.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (th: Throwable) {
            ""
        }
    }

    /**
     * Valid only after onCreate has inflated the layout; an earlier call throws because binding is
     * still null.
     */
    fun getBinding(): AboutToolBinding {
        return binding!!
    }

    // Every tenth tap copies the Android ID to the clipboard
    fun copyAndroidIdToClipboard() {
        // The pre-increment means the check sees the new count. Taps 1 to 9 do nothing and tap 10
        // passes. The reset to 0 then makes tap 20 the next one that copies.
        if (++clickCount >= 10) {
            clickCount = 0
            val androidId = getAndroidId(this)
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", androidId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "已复制到粘贴板：" + androidId, Toast.LENGTH_LONG).show()
        }
    }

}
