/*
 * Drives the settings side of the app under Robolectric from the main menu, which startApp(3)
 * reaches through the splash with consent given. Each test taps a Compose label, takes the started
 * activity through follow, and checks that screen's views, preferences, clipboard or dialogs. idle
 * runs queued main-looper work so that clicks, dialog buttons and screen start-up take effect
 * before anything is asserted.
 */
package com.valbelix.setting

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.R
import com.ralrobex.pic_toolslibrary.PictureLowPolyActivity
import com.ralrobex.pic_toolslibrary.PictureNineActivity
import com.ralrobex.pic_toolslibrary.PicturePixelActivity
import com.ralrobex.pic_toolslibrary.PolicyUrls
import com.ralrobex.pic_toolslibrary.ToolsWaterMarkActivity
import com.ralrobex.tooscustomproject.privacy.PrivacyPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.follow
import testsupport.startApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Lazy, so the app is started on the first open of a test. JUnit makes a new instance for each
     * test, so every test gets its own menu.
     */
    private val menu by lazy { startApp(3) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a tile or row of the tools tab and opens the screen it starts. */
    private fun <T : Activity> open(label: String, cls: Class<T>): T = menu.let { compose.onNodeWithText(label).performClick(); follow(it, cls) }

    @Test
    fun toolsTabTilesOpenTheirToolsAndRowsTheirPolicyPages() {
        open("马赛克", PicturePixelActivity::class.java)
        open("特效图", PictureLowPolyActivity::class.java)
        open("添加水印", ToolsWaterMarkActivity::class.java)
        open("图片九宫格", PictureNineActivity::class.java)
        // Both policy rows open the same activity, so they are told apart by the title it shows
        // and by the URL its WebView last loaded.
        for ((row, url) in listOf("隐私协议" to PolicyUrls.getPrivacyUrl(), "用户协议" to PolicyUrls.getUserAgreementUrl())) {
            val page = open(row, PolicyToolsSetActivity::class.java)
            assertEquals(row, page.findViewById<TextView>(R.id.titleText).text)
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun aboutShowsTheVersionAndTenTapsCopyTheDeviceId() {
        val about = open("关于我们", AboutToolSetActivity::class.java)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.versionText).text)
        // The device keeps its id where the code reads it; Robolectric does not move it to Secure as a device does.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "d4e5f6")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Nine taps must leave the clipboard empty and the tenth must copy the id, which pins the
        // trigger to exactly ten taps.
        repeat(9) { about.findViewById<View>(R.id.logoImage).performClick() }
        assertFalse(clipboard.hasPrimaryClip())
        about.findViewById<View>(R.id.logoImage).performClick()
        assertEquals("d4e5f6", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun feedbackSubmitShowsTheDonePanel() {
        val feedback = open("意见搜集/反馈", FeedBackSettingActivity::class.java)
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick()
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.feedbackForm).visibility)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.feedbackSuccess).visibility)
    }

    /**
     * Idles after opening so that work the settings screen posts on start has run before its views
     * are read.
     */
    private fun settings() = open("设置", Setting4Activity::class.java).also { idle() }

    @Test
    fun theSwitchIsStored() {
        settings().findViewById<Switch>(R.id.settingSwitch).performClick()
        assertTrue(app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isSetting", false))
        // A second settings screen, opened anew from the same menu, must show the stored value as
        // checked.
        assertTrue(settings().findViewById<Switch>(R.id.settingSwitch).isChecked)
    }

    /**
     * Clicks one button of the newest dialog after checking that it is showing, then idles so the
     * click's handlers run. The cast fails if the latest dialog is not an androidx AlertDialog.
     */
    private fun button(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }.getButton(which).performClick().also { idle() }
    /**
     * Whether clearApplicationUserData was called, as Robolectric's ActivityManager shadow records
     * it.
     */
    private fun cleared() = shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared

    /** Each dialog asks; cancel keeps the consent and the screen, confirm clears the app's data and closes it after 3 s. */
    private fun asksThenClearsAndLeaves(action: Int, vararg firstAnswers: Int) {
        val screen = settings()
        // Taps the action, answers any earlier dialogs with firstAnswers in order and the last one
        // with last. It then advances the clock by 3 s so that a delayed finish has had time to
        // run.
        fun answer(last: Int) {
            screen.findViewById<View>(action).performClick()
            firstAnswers.forEach(::button)
            button(last)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(cleared() || screen.isFinishing)
        // Cancelling must keep the consent flag that startApp set.
        assertTrue(PrivacyPrefs.from(app).getBoolean("isAgressment", false))
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(cleared() && screen.isFinishing)
    }

    @Test
    fun revokingConsentAsksAndOnConfirmClearsTheDataAndLeaves() = asksThenClearsAndLeaves(R.id.revokeConsent)

    /**
     * Account deletion confirms a first dialog before the second one gets the tested answer.
     */
    @Test
    fun deletingTheAccountAsksTwiceAndOnConfirmClearsTheDataAndLeaves() = asksThenClearsAndLeaves(R.id.logout, AlertDialog.BUTTON_POSITIVE)
}
