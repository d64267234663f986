package com.ralterix.bc.translation

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.ralrobex.tooscustomproject.ServerSettings
import com.ralterix.bc.translation.ui.OriginalTranslationActivity
import com.ralterix.bc.translation.ui.TextDetailTranslationActivity
import com.ralterix.bc.translation.ui.TranslationWorkbenchFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class TextTranslationJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = StubServer.start(0).also { ServerSettings.baseUrl = "http://localhost:${it.address.port}" }

    @After
    fun stop() = server.stop(0)

    @Test
    fun translatesEachTextThenDetailCopiesAndSpeaksAndFullTextCopies() {
        val workbench = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        workbench.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TranslationWorkbenchFragment.newInstance()).commitNow()
        compose.onNodeWithContentDescription("交换语言").performScrollTo().performClick()
        assertEquals("请输入要翻译的文本", ShadowToast.getTextOfLatestToast())
        lateinit var detail: Intent
        for (text in listOf("早上好", "晚安")) {
            compose.onAllNodes(hasSetTextAction())[0].apply { performTextClearance(); performTextInput(text) }
            compose.onNodeWithContentDescription("交换语言").performScrollTo().performClick()
            compose.waitUntil(5000) { compose.onAllNodesWithText("[中文→英语] $text").fetchSemanticsNodes().isNotEmpty() }
            detail = shadowOf(workbench.get()).nextStartedActivity
            assertEquals(text, detail.getStringExtra("source_text"))
            assertEquals("[中文→英语] $text", detail.getStringExtra("translated_text"))
        }
        compose.onNodeWithText("全屏").performScrollTo().performClick()
        val original = shadowOf(workbench.get()).nextStartedActivity
        assertEquals(OriginalTranslationActivity::class.java.name, original.component!!.className)
        workbench.pause().stop().destroy()

        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail.getStringExtra("translated_speak_url")), ShadowMediaPlayer.MediaInfo(500, 0))
        val detailScreen = Robolectric.buildActivity(TextDetailTranslationActivity::class.java, detail).setup()
        compose.onAllNodesWithContentDescription("复制")[1].performClick()
        assertEquals("[中文→英语] 晚安", clip())
        compose.onAllNodesWithContentDescription("朗读")[1].performClick()
        compose.waitForIdle()
        assertTrue(players.single().isReallyPlaying)
        detailScreen.pause().stop().destroy()

        Robolectric.buildActivity(OriginalTranslationActivity::class.java, original).setup()
        compose.onNodeWithText("晚安").assertExists()
        compose.onNodeWithContentDescription("复制").performClick()
        assertEquals("晚安", clip())
    }

    private fun clip() = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        .primaryClip!!.getItemAt(0).text.toString()
}
