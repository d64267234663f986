/*
 * Tests the photo translation camera reached from the main menu's photo tab. The user grants
 * camera permission through PermissionX's explanation dialog and the system request. A shot or a
 * gallery pick then leads to the contrast screen, which shows the recognized picture description
 * and its translation. A shot with no picture reports failure, and a refused permission is
 * remembered. setUp registers the camera permission group the dialog shows, and contrastShows
 * follows the camera to the contrast screen and checks both texts.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.net.Uri
import android.widget.TextView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import camera.answerPermissionRequest
import camera.cameraSees
import com.permissionx.guolindev.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.back
import testsupport.follow
import testsupport.on
import testsupport.open
import testsupport.idleUntil
import testsupport.picture
import testsupport.shutter
import testsupport.startApp
import testsupport.startServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class PhotoTranslationTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private lateinit var server: HttpServer
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        server = startServer()
        // The device's camera permission group, which PermissionX's explanation dialog shows.
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = Manifest.permission_group.CAMERA
            // Gives the group a framework label and icon the dialog can load.
            labelRes = android.R.string.untitled
            icon = android.R.drawable.ic_menu_camera
        })
    }

    @After
    fun tearDown() {
        server.stop(0)
        // A JVM-wide property, cleared so a picture from one test does not carry into the next.
        System.clearProperty("camera.image")
    }

    /** A new user on the main menu's photo tab: its button explains and asks for the camera, which the user grants. */
    private fun openCamera(): PhotoTranslationActivity {
        val menu = startApp(1)
        compose.onNodeWithText("开启相机权限").performClick()
        // The dialog's positive button goes on to the system request, which
        // answerPermissionRequest then grants.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positiveBtn)!!.performClick()
        answerPermissionRequest(menu, grant = true)
        return follow(menu, PhotoTranslationActivity::class.java)
    }

    /** Follows the camera screen to the contrast screen, which shows the text found in the picture and its translation. */
    private fun contrastShows(camera: Activity, colour: String) {
        // Waits until the camera has started an activity, then takes it as the contrast screen.
        idleUntil(compose::waitForIdle) { shadowOf(camera).peekNextStartedActivity() != null }
        follow(camera, ContrastTranslationActivity::class.java)
        val text = "图片 48×32 像素\n主要颜色：$colour 100%"
        compose.onNodeWithText(text).assertExists()
        // The translation is the same text with the language pair prefix.
        compose.onNodeWithText("[中文→英语] $text").assertExists()
    }

    @Test
    fun newUserGrantsTheCameraThenAShotAndAGalleryPickEachEndInTheContrastScreen() {
        cameraSees(0xDC1E1E)
        val camera = openCamera()
        // Only one shutter exists at this point, so no activity scoping is needed.
        compose.onNode(shutter).performClick()
        contrastShows(camera, "红色")

        compose.onNodeWithText("相册导入").performClick()
        // Answers the gallery start with a picture file, as if the user had picked it.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(0x1E50DC))))
        contrastShows(camera, "蓝色")

        // The recognition camera, opened from the second tab and left again, takes the camera over while open.
        repeat(2) {
            compose.onNodeWithText("拍照识别").performClick()
            compose.waitForIdle()
            val tool = open(camera, PhotoToolActivity::class.java)
            compose.onNode(hasContentDescription("返回") on tool).performClick()
            back(tool, camera)
        }
        // After leaving the recognition camera twice, the main camera sees the new picture again.
        cameraSees(0x28AA3C)
        compose.onNode(shutter on camera).performClick()
        contrastShows(camera, "绿色")
    }

    @Test
    fun shotWithoutAPictureReportsFailure() {
        // cameraSees is not called in this test, so the camera has no picture to give.
        val camera = openCamera()
        compose.onNode(shutter).performClick()
        idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast() == "拍照失败" }
        // The failed shot starts no activity.
        assertNull(shadowOf(camera).nextStartedActivity)
    }

    @Test
    fun refusedPermissionIsRememberedAndTold() {
        val menu = startApp(1)
        compose.onNodeWithText("开启相机权限").performClick()
        // Refusing in the explanation dialog makes PermissionX report the denied list in a toast.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.negativeBtn)!!.performClick()
        compose.waitForIdle()
        assertEquals("这些权限被拒绝: [android.permission.CAMERA]", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("开启相机权限").performClick()
        // The second tap does not ask again; it only points to the settings page and starts
        // nothing.
        assertEquals("获取相机权限被拒绝，请到设置页面开启权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(menu).nextStartedActivity)
    }
}
