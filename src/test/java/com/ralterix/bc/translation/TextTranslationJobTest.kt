/*
 * Tests text translation from the menu workbench. Two texts are typed and translated in turn. For
 * each, the detail screen copies the translation to the clipboard and plays its speech. Afterwards
 * the full-screen view shows the last original and copies it. ShadowMediaPlayer's create listener
 * collects every player made, so playback can be checked, and clip() reads the first item of the
 * clipboard.
 */
package com.ralterix.bc.translation

import android.content.ClipboardManager
import android.content.Context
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
import androidx.test.core.app.ApplicationProvider
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import com.ralterix.bc.translation.ui.OriginalTranslationActivity
import com.ralterix.bc.translation.ui.TextDetailTranslationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import testsupport.back
import testsupport.close
import testsupport.open
import testsupport.startApp
import testsupport.startServer

@RunWith(RobolectricTestRunner::class)
class TextTranslationJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = startServer()

    private lateinit var menu: ScanMenuActivity

    @After
    fun stop() {
        server.stop(0)
        close(menu)
    }

    @Test
    fun translatesEachTextThenDetailCopiesAndSpeaksAndFullTextCopies() {
        menu = startApp(0)
        // The node described as 交换语言 is the one the test taps to translate.
        val translate = compose.onNodeWithContentDescription("交换语言")
        translate.performScrollTo().performClick()
        // Tapping with empty input shows no toast.
        assertNull(ShadowToast.getLatestToast())
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records the shadow of each MediaPlayer created from here on; the last one is the player
        // started by 朗读.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        for (text in listOf("早上好", "晚安")) {
            compose.onAllNodes(hasSetTextAction())[0].apply { performTextClearance(); performTextInput(text) }
            translate.performScrollTo().performClick()
            // Waits for the translation that the stub returns with the language pair prefix.
            compose.waitUntil(5000) { compose.onAllNodesWithText("[中文→英语] $text").fetchSemanticsNodes().isNotEmpty() }
            val detail = open(menu, TextDetailTranslationActivity::class.java)
            // Index 1 selects the second copy button, which the assertion shows copies the
            // translation.
            compose.onAllNodesWithContentDescription("复制")[1].performClick()
            assertEquals("[中文→英语] $text", clip())
            // Registers the detail screen's speech URL with a 500 ms duration and no preparation
            // delay; without media info for that source the shadow player cannot prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail.intent.getStringExtra("translated_speak_url")), ShadowMediaPlayer.MediaInfo(500, 0))
            compose.onAllNodesWithContentDescription("朗读")[1].performClick()
            compose.waitForIdle()
            assertTrue(players.last().isReallyPlaying)
            compose.onNodeWithContentDescription("返回").performClick()
            back(detail, menu)
        }
        compose.onNodeWithText("全屏").performScrollTo().performClick()
        open(menu, OriginalTranslationActivity::class.java)
        // Only the last text, 晚安, is shown in full screen, and its copy button copies the
        // original, not the translation.
        compose.onNodeWithText("晚安").assertExists()
        compose.onNodeWithContentDescription("复制").performClick()
        assertEquals("晚安", clip())
    }

    private fun clip() = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        .primaryClip!!.getItemAt(0).text.toString()
}
