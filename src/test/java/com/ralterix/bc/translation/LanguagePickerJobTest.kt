/*
 * Tests the language pair picker. Tapping a language label on the menu opens the picker for that
 * side, where that side's header tab is highlighted. A search narrows the list, and a pick or swap
 * is stored through LanguagePrefs and shown back on the menu. The UI test goes through pick(),
 * which opens the picker, runs the checks and returns to the menu; the second test drives
 * LangSwitchViewModel directly. Both start from the stored pair 中文 to 英语.
 */
package com.ralterix.bc.translation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import com.ralterix.bc.translation.ui.LangSwitchTranslationActivity
import com.ralterix.bc.translation.viewmodel.LangSwitchViewModel
import com.ralterix.bc.translation.viewmodel.LanguagePrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.back
import testsupport.close
import testsupport.open
import testsupport.startApp

@RunWith(RobolectricTestRunner::class)
class LanguagePickerJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private lateinit var menu: ScanMenuActivity

    @After
    fun stop() {
        if (::menu.isInitialized) close(menu)
    }

    @Test
    fun labelsOpenPickerWhereSearchPickAndSwapChangeThePairShownOnTheWorkbench() {
        menu = startApp(0)
        compose.onNodeWithText("中文").performScrollTo().performClick()
        pick {
            // Both checks in one assertion: the tapped side's tab has the highlight colour and the
            // other side's tab does not.
            assertEquals(highlight to true, colorOf("中文") to (colorOf("英语") != highlight))
            // Searching 日 keeps 日语 and drops 法语.
            compose.onNodeWithText("输入语言名称").performTextInput("日")
            compose.onNodeWithText("法语").assertDoesNotExist()
            compose.onNodeWithText("日语").performClick()
        }
        // The pick replaces the side that was tapped, so 中文 becomes 日语 and 英语 stays.
        assertEquals("日语" to "英语", LanguagePrefs.load(app))

        compose.onNodeWithText("英语").performScrollTo().performClick()
        pick {
            // Tapping 英语 opens the picker with the other side selected, so the highlight moves to
            // 英语.
            assertEquals(highlight to true, colorOf("英语") to (colorOf("日语") != highlight))
            compose.onNodeWithContentDescription("切换").performClick()
            compose.onNodeWithContentDescription("返回").performClick()
        }
        val top = { label: String -> compose.onNodeWithText(label).fetchSemanticsNode().positionInRoot.y }
        // After the swap, 英语 is laid out above 日语 on the menu.
        assertTrue(top("英语") < top("日语"))
    }

    /**
     * The colour a selected header tab is drawn with.
     */
    private val highlight = Color(0xFFFD6F33)

    /** The colour of the picker's header tab named [label] (the first text of that name). */
    private fun colorOf(label: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's text layout, whose style holds the
        // colour the text was drawn in; the !! fails for a node without that action.
        compose.onAllNodesWithText(label)[0].fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.style.color
    }

    /**
     * Each caller's actions end with a tap that leaves the picker, so back() can return to the
     * menu.
     */
    private fun pick( actions: () -> Unit) {
        val picker = open(menu, LangSwitchTranslationActivity::class.java)
        actions()
        back(picker, menu)
    }

    @Test
    fun pickerRulesFilterByNameAndStoreThePickForTheChosenSide() {
        val model = LangSwitchViewModel(app)
        // The spaces around 语 are ignored: every listed name contains 语, and 中文, which lacks it,
        // is left out.
        model.updateSearchQuery(" 语 ")
        assertTrue(model.getFilteredLanguages().all { "语" in it } && "中文" !in model.getFilteredLanguages())
        // Type 1 chooses the target side, as the stored pair 中文 to 德语 shows.
        model.setSelectionType(1)
        model.selectLanguage("德语")
        assertEquals("德语", model.getSelectedLanguage())
        assertEquals("中文" to "德语", LanguagePrefs.load(app))
        model.swapLanguages()
        // A new view model reads the swapped pair, so the swap is stored and not only kept in
        // memory.
        assertEquals("德语" to "中文", LangSwitchViewModel(app).uiState.value.let { it.fromLanguage to it.toLanguage })
    }
}
