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
    private val server = startServer()
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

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
        compose.onNodeWithText("上传文档").performClick()
        listOf(Triple("notes.txt", "Hello\nWorld", 2), Triple("plan.txt", "Good night", 1), Triple("scan.pdf", "", 1), Triple("last.txt", "Bye", 0))
            .forEachIndexed { i, (name, text, remaining) ->
            val file = File(app.cacheDir, name).apply { writeBytes(if (name.endsWith("pdf")) byteArrayOf(0x25, -1, -2) else text.toByteArray()) }
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            compose.onNodeWithText(name).assertExists()
            compose.onNodeWithText("开始翻译").performClick()
            compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() == i + 1 }
            if (name == "scan.pdf") {
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文档翻译失败"))
            } else {
                val saved = ShadowToast.getTextOfLatestToast().substringAfter("已保存到 ")
                assertEquals(text.lines().joinToString("\n") { "[中文→英语] $it" }, File(saved).readText())
            }
            compose.onNodeWithText("今日剩余${remaining}次").assertExists()
            compose.onNodeWithText("重新上传").performClick()
        }
        compose.onNodeWithText("开始翻译").assertIsNotEnabled()
        compose.onNodeWithContentDescription("返回").performClick()
        back(screen, menu)
        menu.findViewById<TabLayout>(R.id.menuTabs).getTabAt(0)!!.select()
        compose.onNodeWithText("点击翻译").performClick()
        open(menu, DocTranslationActivity::class.java)
        compose.onNodeWithText("上传文档").assertExists()
    }

    @Test
    fun quotaCountsTodaysDocumentsAndStartsAgainTheNextDay() {
        val prefs = app.getSharedPreferences("doc_translation_quota", Context.MODE_PRIVATE)
        prefs.edit().putString("day", LocalDate.now().toString()).putInt("used", 3).commit()
        DocTranslationViewModel(app).uiState.value.let { assertFalse(it.canUseToday); assertEquals(0, it.remainingCount) }
        prefs.edit().putString("day", LocalDate.now().minusDays(1).toString()).commit()
        DocTranslationViewModel(app).uiState.value.let { assertTrue(it.canUseToday); assertEquals(3, it.remainingCount) }
    }
}
