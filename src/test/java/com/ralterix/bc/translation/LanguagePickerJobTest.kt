package com.ralterix.bc.translation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.ralterix.bc.translation.ui.LangSwitchTranslationActivity
import com.ralterix.bc.translation.ui.TranslationWorkbenchFragment
import com.ralterix.bc.translation.viewmodel.LangSwitchViewModel
import com.ralterix.bc.translation.viewmodel.LanguagePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LanguagePickerJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun labelsOpenPickerWhereSearchPickAndSwapChangeThePairShownOnTheWorkbench() {
        val workbench = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        workbench.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TranslationWorkbenchFragment.newInstance()).commitNow()

        compose.onNodeWithText("中文").performClick()
        pick(workbench) {
            compose.onNodeWithText("输入语言名称").performTextInput("日")
            compose.onNodeWithText("法语").assertDoesNotExist()
            compose.onNodeWithText("日语").performClick()
        }
        assertEquals("日语" to "英语", LanguagePrefs.load(app))

        compose.onNodeWithText("英语").performClick()
        pick(workbench) {
            compose.onNodeWithContentDescription("切换").performClick()
            compose.onNodeWithContentDescription("返回").performClick()
        }
        val top = { label: String -> compose.onNodeWithText(label).fetchSemanticsNode().positionInRoot.y }
        assertTrue(top("英语") < top("日语"))
    }

    private fun pick(workbench: ActivityController<FragmentActivity>, actions: () -> Unit) {
        val intent = shadowOf(workbench.get()).nextStartedActivity
        workbench.pause().stop()
        val picker = Robolectric.buildActivity(LangSwitchTranslationActivity::class.java, intent).setup()
        actions()
        assertTrue(picker.get().isFinishing)
        picker.pause().stop().destroy()
        workbench.restart().resume()
    }

    @Test
    fun pickerRulesFilterByNameAndStoreThePickForTheChosenSide() {
        val model = LangSwitchViewModel(app)
        model.updateSearchQuery(" 语 ")
        assertTrue(model.getFilteredLanguages().all { "语" in it } && "中文" !in model.getFilteredLanguages())
        model.setSelectionType(1)
        model.selectLanguage("德语")
        assertEquals("德语", model.getSelectedLanguage())
        assertEquals("中文" to "德语", LanguagePrefs.load(app))
        model.swapLanguages()
        assertEquals("德语" to "中文", LangSwitchViewModel(app).uiState.value.let { it.fromLanguage to it.toLanguage })
    }
}
