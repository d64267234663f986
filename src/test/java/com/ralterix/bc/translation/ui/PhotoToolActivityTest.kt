package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import discern.DiscernViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.idleUntil
import testsupport.picture
import testsupport.shutter
import testsupport.startServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class PhotoToolActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var server: HttpServer
    private var tool: ActivityScenario<PhotoToolActivity>? = null

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        tool?.close()
        server.stop(0)
        System.clearProperty("camera.image")
    }

    private fun open(): PhotoToolActivity {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        lateinit var activity: PhotoToolActivity
        tool = ActivityScenario.launch(PhotoToolActivity::class.java).onActivity { activity = it }
        return activity
    }

    private fun toastSays(text: String) = idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun recognitionTabsNameThePictureAndTheTranslateTabTranslatesIt() {
        System.setProperty("camera.image", picture(0x28AA3C).path)
        val activity = open()
        idleUntil(compose::waitForIdle) { ViewModelProvider(activity)[DiscernViewModel::class.java].token().value != null }
        compose.onNodeWithText("植物识别").performClick()
        compose.onNode(shutter).performClick()
        toastSays("识别结果：绿色植物")

        compose.onNodeWithText("动物识别").performClick()
        compose.onNodeWithText("相册导入").performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(0x1E50DC))))
        toastSays("识别结果：蓝色动物")

        compose.onNodeWithText("拍照翻译").performClick()
        compose.onNode(shutter).performClick()
        idleUntil(compose::waitForIdle) { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("translated_text")!!.startsWith("[中文→英语] 图片 48×32 像素\n主要颜色：绿色 100%"))
    }

    @Test
    fun recognitionWithoutTheServiceAsksToRetryLater() {
        server.stop(0)
        System.setProperty("camera.image", picture(0x28AA3C).path)
        open()
        idleUntil(compose::waitForIdle) { ShadowToast.getTextOfLatestToast()?.startsWith("识别服务授权失败") == true }
        compose.onNodeWithText("植物识别").performClick()
        compose.onNode(shutter).performClick()
        toastSays("识别服务正在准备，请稍后重试")
    }
}
