/*
 * Robolectric tests of the picture tools' screens. They cover the first-run privacy dialog and its
 * policy links, the camera and storage permission flows with their banner and explanation dialog,
 * QR scanning fed by synthetic camera frames, and the settings, about and feedback screens.
 * startPicTools() marks the first run as done and waits out the welcome delay.
 * answerPermissionRequest answers the system permission dialog, and showQr drives the scanner's
 * camera through Robolectric shadows until the scan activity finishes.
 */
package com.ralrobex.pic_toolslibrary

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.R
import camera.answerPermissionRequest
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import permission.PermissionUtil
import permission.PrefsStore
import permission.PrivacyDialog
import testsupport.follow
import java.time.Duration

/**
 * Builds the welcome activity through its full start-up lifecycle.
 */
private fun welcome() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

/** The picture tools' own start on a later run: WelcomeActivity opens the main screen after 3 s. */
fun startPicTools(): PicToolsMainActivity {
    PrefsStore.initialize(ApplicationProvider.getApplicationContext())
    // Marks the first run as done, so the welcome screen skips the privacy dialog, as the first
    // test shows on its second start.
    PrefsStore.sharedPrefs().edit().putBoolean("isFirst", false).commit()
    val welcome = welcome()
    // Advances the main looper's clock by 3 s so that the delayed start of the main screen runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    return follow(welcome, PicToolsMainActivity::class.java)
}

@RunWith(RobolectricTestRunner::class)
class PicToolsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    /**
     * Clicks a button in the latest dialog, then runs queued main-thread work so its effects show
     * before the next assertion.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { idle() }
    private fun answer(activity: Activity, grant: Boolean) = answerPermissionRequest(activity, grant)

    /** Follows [from] to the policy page it opened and checks its title and address. */
    private fun assertPolicyPage(from: Activity, title: String, url: String) {
        val page = follow(from, PolicyToolsActivity::class.java)
        assertEquals(title, text(page, R.id.titleText))
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun firstRunShowsThePrivacyDialogWhoseLinksOpenThePoliciesAndAgreeOpensTheMainScreen() {
        val welcome = welcome()
        val dialog = welcome.supportFragmentManager.findFragmentByTag("dialog") as PrivacyDialog
        assertEquals("欢迎使用翻译工具!", dialog.requireView().findViewById<TextView>(R.id.contentText).text.toString())
        val links = dialog.requireView().findViewById<TextView>(R.id.linkText)
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Pairs the clickable spans, in text order, with the agreement's and then the privacy
        // policy's title and address.
        for ((span, title, url) in spans.zip(listOf("用户协议" to PolicyUrls.getUserAgreementUrl(), "隐私政策" to PolicyUrls.getPrivacyUrl())).map { Triple(it.first, it.second.first, it.second.second) }) {
            span.onClick(links)
            assertPolicyPage(welcome, title, url)
        }
        dialog.requireView().findViewById<View>(R.id.agreeButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        follow(welcome, PicToolsMainActivity::class.java)

        val again = welcome()
        // Started again after agreeing, the welcome screen adds no dialog.
        assertNull(again.supportFragmentManager.findFragmentByTag("dialog"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        follow(again, PicToolsMainActivity::class.java)
    }

    @Test
    fun refusingThePrivacyDialogClosesTheApp() {
        val welcome = welcome()
        (welcome.supportFragmentManager.findFragmentByTag("dialog") as PrivacyDialog).requireView().findViewById<View>(R.id.refuseButton).performClick()
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun refusingTheCameraIsRememberedAndLaterTapsOnlyToast() {
        val screen = startPicTools()
        screen.findViewById<View>(R.id.scanButton).performClick()
        // Tapping scan first shows the top banner and an explanation dialog, before any system
        // request.
        assertEquals("隐私权限提示", text(screen, R.id.tip_title))
        assertEquals("为了您能够使用扫描二维码功能，我们将申请获取您的相机权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).text)
        dialogButton(R.id.permission_refuse)
        // The banner is gone: no tip_title view is found, so text() gives null.
        assertNull(text(screen, R.id.tip_title))
        assertEquals("没有相机权限授权，无法使用二维码扫描！", ShadowToast.getTextOfLatestToast())

        // A new main screen in the same test sees the stored refusal, so tapping scan only shows a
        // toast.
        val later = startPicTools()
        val dialog = ShadowDialog.getLatestDialog()
        later.findViewById<View>(R.id.scanButton).performClick()
        assertEquals("用户拒绝权限申请，请到设置里打开相关权限", ShadowToast.getTextOfLatestToast())
        // The latest dialog being the same object shows that no new dialog was opened.
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }

    @Test
    fun aCameraDeniedForGoodSendsTheUserToTheAppSettings() {
        val screen = startPicTools()
        screen.findViewById<View>(R.id.scanButton).performClick()
        // Allowing in the explanation dialog leads to a system request for the camera alone.
        dialogButton(R.id.permission_allow)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        answer(screen, grant = false)
        assertEquals("被永久拒绝授权，请手动授予相机权限！", ShadowToast.getTextOfLatestToast())
        // A denial then sends the user to this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun grantedScanDecodesEachQrPictureIntoTheResultDialog() {
        // Gives every media player a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // Registers one back-facing camera, id 0, mounted at 90 degrees, for the scanner to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val screen = startPicTools()
        screen.findViewById<View>(R.id.scanButton).performClick()
        dialogButton(R.id.permission_allow)
        answer(screen, grant = true)
        for (code in listOf("https://example.com/qr/first", "第二个二维码 2")) {
            // The first pass uses the scan that the grant already started; later passes tap scan
            // again, now with no prompt.
            if (code != "https://example.com/qr/first") screen.findViewById<View>(R.id.scanButton).performClick()
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(CaptureScanActivity::class.java.name, request.intent.component?.className)
            val scan = Robolectric.buildActivity(CaptureScanActivity::class.java, request.intent).setup().get()
            showQr(scan, code)
            // Hands the scan activity's result back to the main screen, which shows the decoded
            // text in an AlertDialog.
            shadowOf(screen).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
            val result = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(code, result.findViewById<TextView>(android.R.id.message)?.text.toString())
        }
    }

    /** Points the scanner's camera at a picture of a QR code holding text, until the scan returns. */
    private fun showQr(scan: Activity, text: String) {
        val barcodeView = (scan.findViewById<FrameLayout>(R.id.scanContainer).getChildAt(0) as DecoratedBarcodeView).barcodeView
        // Waits for the preview TextureView to be laid out with a width before the surface is
        // attached.
        val view = waitFor { (0 until barcodeView.childCount).map { barcodeView.getChildAt(it) }.filterIsInstance<TextureView>().firstOrNull { it.width > 0 } }
        val texture = SurfaceTexture(0)
        view.setSurfaceTexture(texture)
        // Reports the surface as available to the scanner's own listener, so it can go on to start
        // the preview.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, view.width, view.height)
        // Reads the CameraManager out of the CameraInstance by reflection, because
        // getCameraManager is not accessible from here.
        val manager = CameraInstance::class.java.getDeclaredMethod("getCameraManager").apply { isAccessible = true }
            .invoke(barcodeView.cameraInstance) as CameraManager
        // Waits until the opened camera's shadow reports an active preview.
        val camera = waitFor { manager.camera?.takeIf { shadowOf(it).isPreviewing } }
        val size = manager.naturalPreviewSize
        // The code takes three fifths of the shorter preview side: a 640 x 480 preview gives a
        // 288-pixel square.
        val side = minOf(size.width, size.height) * 3 / 5
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, mapOf(com.google.zxing.EncodeHintType.CHARACTER_SET to "UTF-8"))
        // An NV21 frame holds width x height luma bytes, then half as many chroma bytes. Luma -1
        // reads as 255 (white) and chroma -128 as 128 (neutral), so the frame starts as a blank
        // white image.
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        // Each dark module sets its luma to 0 (black), offset by half the spare space on each axis
        // so the code sits in the centre.
        for (y in 0 until side) for (x in 0 until side) if (matrix[x, y]) frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = 0
        // Feeds the same frame each round until the scan activity finishes; waitFor needs a
        // non-null value, so false is turned into null.
        waitFor { shadowOf(camera).invokePreviewCallback(frame); scan.isFinishing.takeIf { it } }
    }

    /**
     * Polls up to 1000 times, running the main looper and sleeping 10 ms between tries, and
     * returns the first non-null value.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(1000) {
            idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        // fail() always throws, but its return type does not tell the compiler so; this throw lets
        // the function end with type T.
        throw IllegalStateException()
    }

    @Test
    fun displayOpensTheSystemDisplaySettingsAndSettingsRowsOpenTheirScreens() {
        val screen = startPicTools()
        screen.findViewById<View>(R.id.displayButton).performClick()
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        // A local helper that opens a new settings screen on each call, so the later call reads
        // the switch's saved state.
        fun settings() = screen.findViewById<View>(R.id.settingsButton).performClick().let { follow(screen, PicToolsSettingActivity::class.java) }
        val settings = settings()
        assertEquals("设置", text(settings, R.id.titleText))
        for ((row, title, url) in listOf(Triple(R.id.userAgreementItem, "用户协议", PolicyUrls.getUserAgreementUrl()), Triple(R.id.privacyPolicyItem, "隐私政策", PolicyUrls.getPrivacyUrl()))) {
            settings.findViewById<View>(row).performClick()
            assertPolicyPage(settings, title, url)
        }
        settings.findViewById<Switch>(R.id.switchPush).performClick()
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // A newly opened settings screen shows the switch on, so the toggle was stored.
        assertTrue(settings().findViewById<Switch>(R.id.switchPush).isChecked)

        settings.findViewById<View>(R.id.aboutItem).performClick()
        val about = follow(settings, AboutToolActivity::class.java)
        assertEquals("V1.0.0", text(about, R.id.versionText))
        // The device keeps its id where the code reads it; Robolectric does not move it to Secure as a device does.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Nine taps copy nothing; only the tenth puts the id on the clipboard.
        repeat(9) { about.findViewById<View>(R.id.versionArea).performClick() }
        assertFalse(clipboard.hasPrimaryClip())
        about.findViewById<View>(R.id.versionArea).performClick()
        assertEquals("a1b2c3", clipboard.primaryClip!!.getItemAt(0).text)

        settings.findViewById<View>(R.id.feedbackItem).performClick()
        val feedback = follow(settings, PicFeedBackActivity::class.java)
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick()
        // Submitting, even with an empty form, swaps the form for the success view.
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.feedbackForm).visibility)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.feedbackSuccess).visibility)
    }

    /**
     * Records each callback in order, so tests can check both which callbacks came and how many.
     */
    private class Listener : PermissionUtil.Checker.PermissionListener {
        val calls = mutableListOf<String>()
        override fun onSuccess() { calls += "success" }
        override fun onDenied() { calls += "denied" }
    }

    @Test
    fun checkPermissionExplainsOnceThenAsksForStorageAndAfterARefusalOnlyToasts() {
        val host = startPicTools()
        val listener = Listener()
        // The first check shows the banner and explanation dialog, then the system request for
        // read and write storage.
        PermissionUtil.checkPermission(host, listener)
        assertEquals("隐私权限提示", text(host, R.id.tip_title))
        dialogButton(R.id.permission_allow)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(host).lastRequestedPermission.requestedPermissions.toList())
        answer(host, grant = false)
        // The denial reaches the listener exactly once.
        assertEquals(listOf("denied"), listener.calls)

        val dialog = ShadowDialog.getLatestDialog()
        // A second check after the refusal only shows a toast: the listener gets no new call and
        // no dialog opens.
        PermissionUtil.checkPermission(host, listener)
        assertEquals("获取本地文件权限被拒绝，请到设置页面开启权限", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("denied"), listener.calls)
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }

    @Test
    fun checkPermissionAfterAGrantReportsSuccessWithoutAsking() {
        val host = startPicTools()
        val listener = Listener()
        PermissionUtil.checkPermission(host, listener)
        dialogButton(R.id.permission_allow)
        answer(host, grant = true)
        val dialog = ShadowDialog.getLatestDialog()
        // Once granted, the second check reports success again without any dialog, giving two
        // calls in all.
        PermissionUtil.checkPermission(host, listener)
        assertEquals(listOf("success", "success"), listener.calls)
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }
}
