package com.valbelix.setting

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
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
import com.ralrobex.tooscustomproject.ServerSettings
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val server = StubServer.start(0).also { ServerSettings.baseUrl = "http://localhost:${it.address.port}" }

    @After
    fun stop() = server.stop(0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun settings() = Robolectric.buildActivity(Setting4Activity::class.java).setup().get().also { idle() }

    @Test
    fun toolsTabTilesOpenTheirToolsAndRowsTheirPages() {
        val menu = Robolectric.buildActivity(ScanMenuActivity::class.java, Intent(app, ScanMenuActivity::class.java).putExtra("TAB_INDEX", 3)).setup().get()
        idle()
        fun open(label: String): Intent = compose.onNodeWithText(label).performClick().let { shadowOf(menu).nextStartedActivity }
        assertEquals(PicturePixelActivity::class.java.name, open("马赛克").component?.className)
        assertEquals(PictureLowPolyActivity::class.java.name, open("特效图").component?.className)
        assertEquals(ToolsWaterMarkActivity::class.java.name, open("添加水印").component?.className)
        assertEquals(PictureNineActivity::class.java.name, open("图片九宫格").component?.className)
        for ((row, url) in listOf("隐私协议" to PolicyUrls.getPrivacyUrl(), "用户协议" to PolicyUrls.getUserAgreementUrl())) {
            val page = Robolectric.buildActivity(PolicyToolsSetActivity::class.java, open(row)).setup().get()
            assertEquals(row, page.findViewById<TextView>(R.id.titleText).text)
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        assertEquals(AboutToolSetActivity::class.java.name, open("关于我们").component?.className)
        assertEquals(FeedBackSettingActivity::class.java.name, open("意见搜集/反馈").component?.className)
        assertEquals(Setting4Activity::class.java.name, open("设置").component?.className)
    }

    @Test
    fun aboutShowsTheVersionAndTenTapsCopyTheDeviceId() {
        val about = Robolectric.buildActivity(AboutToolSetActivity::class.java).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.versionText).text)
        // The device keeps its id where the code reads it; Robolectric does not move it to Secure as a device does.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "d4e5f6")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        repeat(9) { about.findViewById<View>(R.id.logoImage).performClick() }
        assertFalse(clipboard.hasPrimaryClip())
        about.findViewById<View>(R.id.logoImage).performClick()
        assertEquals("d4e5f6", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun feedbackSubmitShowsTheDonePanel() {
        val feedback = Robolectric.buildActivity(FeedBackSettingActivity::class.java).setup().get()
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick()
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.feedbackForm).visibility)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.feedbackSuccess).visibility)
    }

    @Test
    fun theSwitchIsStored() {
        settings().findViewById<Switch>(R.id.settingSwitch).performClick()
        assertTrue(app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isSetting", false))
        assertTrue(settings().findViewById<Switch>(R.id.settingSwitch).isChecked)
    }

    private fun button(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick().also { idle() }
    private fun cleared() = shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared

    @Test
    fun revokingConsentAsksAndOnConfirmClearsTheDataAndLeaves() {
        val screen = settings()
        screen.findViewById<View>(R.id.revokeConsent).performClick()
        button(AlertDialog.BUTTON_NEGATIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(cleared() || screen.isFinishing)
        screen.findViewById<View>(R.id.revokeConsent).performClick()
        button(AlertDialog.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(cleared() && screen.isFinishing)
    }

    @Test
    fun deletingTheAccountAsksTwiceAndOnConfirmClearsTheDataAndLeaves() {
        val screen = settings()
        screen.findViewById<View>(R.id.logout).performClick()
        button(AlertDialog.BUTTON_POSITIVE)
        button(AlertDialog.BUTTON_NEGATIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(cleared() || screen.isFinishing)
        screen.findViewById<View>(R.id.logout).performClick()
        button(AlertDialog.BUTTON_POSITIVE)
        button(AlertDialog.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(cleared() && screen.isFinishing)
    }
}
