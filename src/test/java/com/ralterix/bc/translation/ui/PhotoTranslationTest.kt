package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.net.Uri
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.idleUntil
import testsupport.picture
import testsupport.shutter
import testsupport.startServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class PhotoTranslationTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var server: HttpServer
    private var camera: ActivityScenario<PhotoTranslationActivity>? = null
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        camera?.close()
        server.stop(0)
        System.clearProperty("camera.image")
    }

    /** The main menu's photo tab: the fragment on a host activity. */
    private fun photoTab(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, PhotoTranslationFragment()).commitNow()
    }

    private fun openCamera(): PhotoTranslationActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val tab = photoTab()
        compose.onNodeWithText("开启相机权限").performClick()
        val intent = shadowOf(tab).nextStartedActivity
        lateinit var activity: PhotoTranslationActivity
        camera = ActivityScenario.launch<PhotoTranslationActivity>(intent).onActivity { activity = it }
        return activity
    }

    private fun contrastOpenedBy(activity: Activity): Intent {
        idleUntil(compose::waitForIdle) { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.also { assertEquals(ContrastTranslationActivity::class.java.name, it.component?.className) }
    }

    @Test
    fun shotAndGalleryPickEachEndInTheContrastScreen() {
        System.setProperty("camera.image", picture(0xDC1E1E).path)
        val activity = openCamera()
        compose.onNode(shutter).performClick()
        val shot = contrastOpenedBy(activity)
        assertTrue(shot.getStringExtra("source_text")!!.contains("红色 100%"))
        assertEquals("[中文→英语] " + shot.getStringExtra("source_text"), shot.getStringExtra("translated_text"))

        compose.onNodeWithText("相册导入").performClick()
        val pick = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(0x1E50DC))))
        assertTrue(contrastOpenedBy(activity).getStringExtra("source_text")!!.contains("蓝色 100%"))
    }

    @Test
    fun shotWithoutAPictureReportsFailure() {
        val activity = openCamera()
        compose.onNode(shutter).performClick()
        idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast() == "拍照失败" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun refusedPermissionIsRememberedAndTold() {
        // The device's camera permission group, which PermissionX's explanation dialog shows.
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = Manifest.permission_group.CAMERA
            labelRes = android.R.string.untitled
            icon = android.R.drawable.ic_menu_camera
        })
        val tab = photoTab()
        compose.onNodeWithText("开启相机权限").performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.permissionx.guolindev.R.id.negativeBtn)!!.performClick()
        compose.waitForIdle()
        assertEquals("这些权限被拒绝: [android.permission.CAMERA]", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("开启相机权限").performClick()
        assertEquals("获取相机权限被拒绝，请到设置页面开启权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(tab).nextStartedActivity)
    }
}
