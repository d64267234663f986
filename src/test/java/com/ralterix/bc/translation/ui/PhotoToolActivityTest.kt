/*
 * Tests the recognition camera screen reached from the photo tab. Its translate tab turns a shot
 * into the contrast screen with the translated picture description. Its plant and animal tabs
 * report a recognition toast for a shot or a gallery picture. Each test starts a server and sets
 * the picture with cameraSees. The second test stops the server first to check the authorization
 * failure and the retry-later toast.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import camera.cameraSees
import com.sun.net.httpserver.HttpServer
import discern.DiscernViewModel
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.follow
import testsupport.idleUntil
import testsupport.on
import testsupport.picture
import testsupport.shutter
import testsupport.startApp
import testsupport.startServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class PhotoToolActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = startServer()
        // Set before any screen opens, so the first shot sees this picture.
        cameraSees(0x28AA3C)
    }

    @After
    fun tearDown() {
        server.stop(0)
        // A JVM-wide property, cleared so it does not carry into the next test.
        System.clearProperty("camera.image")
    }

    /** The photo tab (camera already granted) → the photo screen → its second tab 拍照识别, the recognition camera. */
    private fun openTool(): PhotoToolActivity {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val menu = startApp(1)
        compose.onNodeWithText("开启相机权限").performClick()
        val camera = follow(menu, PhotoTranslationActivity::class.java)
        compose.onNodeWithText("拍照识别").performClick()
        compose.waitForIdle()
        return follow(camera, PhotoToolActivity::class.java)
    }

    /**
     * Keeps idling the compose rule until the latest toast equals text.
     */
    private fun toastSays(text: String) = idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun theTranslateTabTranslatesThePictureAndTheRecognitionTabsNameIt() {
        val tool = openTool()
        // ViewModelProvider on the activity returns the same DiscernViewModel the screen uses.
        // Shooting before its token arrives gives the retry-later toast, as the second test shows.
        idleUntil(compose::waitForIdle) { ViewModelProvider(tool)[DiscernViewModel::class.java].token().value != null }
        compose.onNode(shutter on tool).performClick()
        idleUntil(compose::waitForIdle) { shadowOf(tool).peekNextStartedActivity() != null }
        follow(tool, ContrastTranslationActivity::class.java)
        // The picture is 48×32 and all one colour, and its description comes back with the
        // translation prefix.
        compose.onNodeWithText("[中文→英语] 图片 48×32 像素\n主要颜色：绿色 100%").assertExists()

        compose.onNodeWithText("植物识别").performClick()
        compose.onNode(shutter on tool).performClick()
        toastSays("识别结果：绿色植物")

        compose.onNodeWithText("动物识别").performClick()
        compose.onNode(hasText("相册导入") on tool).performClick()
        // Answers the gallery pick with a picture file, as if the user had chosen it.
        shadowOf(tool).receiveResult(shadowOf(tool).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(0x1E50DC))))
        toastSays("识别结果：蓝色动物")
    }

    @Test
    fun recognitionWithoutTheServiceAsksToRetryLater() {
        // Stopped before the tool opens, so fetching the token fails and the screen reports
        // 识别服务授权失败.
        server.stop(0)
        val tool = openTool()
        idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast()?.startsWith("识别服务授权失败") == true }
        compose.onNodeWithText("植物识别").performClick()
        compose.onNode(shutter on tool).performClick()
        // With no token, a recognition shot is refused with the retry-later toast.
        toastSays("识别服务正在准备，请稍后重试")
    }
}
