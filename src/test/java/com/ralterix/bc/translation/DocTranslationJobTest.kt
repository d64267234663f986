/*
 * Drives the document translation screen end to end and checks the daily quota kept in shared
 * preferences. The first test opens the screen from the menu, then handles four files in turn. For
 * each, it writes the file into the cache directory and hands its Uri back as the result of the
 * picker the screen started. It then starts translation and waits for the toast that reports the
 * outcome. Saved outputs are read back and compared line by line with the bracket-prefixed
 * translation. The second test writes the quota preferences directly and builds view models to see
 * how a stored day and count become the state.
 */
package com.ralterix.bc.translation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import com.ralterix.bc.translation.ui.DocTranslationActivity
import com.ralterix.bc.translation.viewmodel.DocTranslationViewModel
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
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
import org.robolectric.shadows.ShadowToast
import testsupport.back
import testsupport.close
import testsupport.open
import testsupport.startApp
import testsupport.startServer
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class DocTranslationJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Started as the instance is built; JUnit makes a new instance per test method, so each test
     * gets its own server, stopped again in stop().
     */
    private val server = startServer()
    /**
     * A getter, so each use asks for the application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Only the first test assigns this, which is why stop() checks isInitialized before closing
     * it.
     */
    private lateinit var menu: ScanMenuActivity

    @After
    fun stop() {
        server.stop(0)
        if (::menu.isInitialized) close(menu)
    }

    @Test
    fun picksAndTranslatesEachDocumentUntilTheDailyQuotaIsUsed() {
        menu = startApp(2)
        compose.onNodeWithText("选择文档").performClick()
        val screen = open(menu, DocTranslationActivity::class.java)
        // The upload button starts a picker for a result; each loop pass answers that pending
        // start.
        compose.onNodeWithText("上传文档").performClick()
        // A two-page PDF has a line on each page; a file that only claims to be a PDF can't be read.
        listOf(Triple("notes.txt", "Hello\nWorld", 2), Triple("report.pdf", "Page one\nPage two", 1), Triple("broken.pdf", "", 1), Triple("last.txt", "Bye", 0))
            .forEachIndexed { i, (name, text, remaining) ->
            val file = File(app.cacheDir, name).apply {
                // report.pdf is built by pdf() with one page per line, broken.pdf gets a few raw
                // bytes that PDFBox cannot load, and text files get their text as is. The third
                // value of each triple is the count expected afterwards: 3 → 2, 1, still 1 after
                // the failure, then 0.
                when (name) { "report.pdf" -> pdf(this, text.lines()); "broken.pdf" -> writeBytes(byteArrayOf(0x25, -1, -2)); else -> writeText(text) }
            }
            // nextStartedActivityForResult takes the start made by the upload or 重新上传 button, and
            // receiveResult answers it with the file's Uri as if the user had picked it.
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            compose.onNodeWithText(name).assertExists()
            compose.onNodeWithText("开始翻译").performClick()
            // Toasts add up over the test, so file i's outcome is toast i + 1; idling the main
            // looper inside the condition lets posted work run during the wait of up to 5000 ms.
            compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() == i + 1 }
            if (name == "broken.pdf") {
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文档翻译失败"))
            } else {
                // The success toast ends with the saved path after "已保存到 ".
                val saved = File(ShadowToast.getTextOfLatestToast().substringAfter("已保存到 "))
                // replace changes every dot, so notes.txt is expected as notes_英语.txt; each name
                // here has a single dot.
                assertEquals(name.replace(".", "_英语."), saved.name)
                // Each page's text is stripped and trimmed on its own, then joined with a newline,
                // so the two-page report reads "Page one\nPage two" and lines up with
                // text.lines().
                val translated = if (name.endsWith(".pdf")) Loader.loadPDF(saved).use { doc ->
                    (1..doc.numberOfPages).joinToString("\n") { PDFTextStripper().apply { startPage = it; endPage = it }.getText(doc).trim() }
                } else saved.readText()
                // For example "Hello\nWorld" must come back as "[中文→英语] Hello\n[中文→英语] World".
                assertEquals(text.lines().joinToString("\n") { "[中文→英语] $it" }, translated)
            }
            // After broken.pdf the count is still 1, so a failed translation does not use up the
            // quota.
            compose.onNodeWithText("今日剩余${remaining}次").assertExists()
            compose.onNodeWithText("重新上传").performClick()
        }
        // With 0 left the start button is disabled, even though a file was picked again.
        compose.onNodeWithText("开始翻译").assertIsNotEnabled()
        compose.onNodeWithContentDescription("返回").performClick()
        back(screen, menu)
        // Selecting tab 0 brings back the 点击翻译 entry, which opens a new screen that starts again
        // at 上传文档.
        menu.findViewById<TabLayout>(R.id.menuTabs).getTabAt(0)!!.select()
        compose.onNodeWithText("点击翻译").performClick()
        open(menu, DocTranslationActivity::class.java)
        compose.onNodeWithText("上传文档").assertExists()
    }

    /**
     * Makes one page per string, each drawn in 12 pt standard Helvetica at (72, 700) in PDF points
     * from the bottom-left. The strings must be encodable by that font; the ASCII lines used here
     * are.
     */
    private fun pdf(file: File, pages: List<String>) = PDDocument().use { doc ->
        pages.forEach { line ->
            PDPageContentStream(doc, PDPage().also(doc::addPage)).use {
                it.beginText()
                it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                it.newLineAtOffset(72f, 700f)
                it.showText(line)
                it.endText()
            }
        }
        // Saved once all pages are added; use closes the document afterwards.
        doc.save(file)
    }

    @Test
    fun quotaCountsTodaysDocumentsAndStartsAgainTheNextDay() {
        val prefs = app.getSharedPreferences("doc_translation_quota", Context.MODE_PRIVATE)
        // commit writes at once, so the view model built next reads day = today, used = 3, which
        // leaves 0 and blocks use.
        prefs.edit().putString("day", LocalDate.now().toString()).putInt("used", 3).commit()
        DocTranslationViewModel(app).uiState.value.let { assertFalse(it.canUseToday); assertEquals(0, it.remainingCount) }
        // Only the day moves back; used is still 3, but on a new day it no longer counts, so 3 are
        // available again.
        prefs.edit().putString("day", LocalDate.now().minusDays(1).toString()).commit()
        DocTranslationViewModel(app).uiState.value.let { assertTrue(it.canUseToday); assertEquals(3, it.remainingCount) }
    }
}
