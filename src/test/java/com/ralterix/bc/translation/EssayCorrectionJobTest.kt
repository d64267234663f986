/*
 * Tests the essay correction flow from the menu to the result screen, and the result screen's
 * mapping of a hand-built result. The first test submits an empty essay, then two essays at
 * different grades. For each essay it waits for the menu to start the result activity and reads
 * the EnglishResult carried in its intent. It then checks that the screen shows that total and the
 * sentence feedback before going back. The second test starts the result screen directly with a
 * constructed EnglishResult, covering scores, comments, blank sentences and empty fields.
 */
package com.ralterix.bc.translation

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import com.ralterix.bc.translation.ui.ArticleResultTranslationActivity
import com.youdao.compositioncorrection.model.EnglishResult
import com.youdao.compositioncorrection.model.ErrorPosInfo
import com.youdao.compositioncorrection.model.EssayFeedback
import com.youdao.compositioncorrection.model.MajorScoreX
import com.youdao.compositioncorrection.model.SentsFeedback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class EssayCorrectionJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Created per test instance and stopped in stop().
     */
    private val server = startServer()

    private lateinit var menu: ScanMenuActivity

    @After
    fun stop() {
        server.stop(0)
        if (::menu.isInitialized) close(menu)
    }

    @Test
    fun eachEssayAtItsGradeGivesAResultScreenThatFollowsIt() {
        menu = startApp(0)
        compose.onNodeWithText("文章批改").performClick()
        compose.onNodeWithText("批改").performClick()
        // With no text, 批改 only shows this prompt and starts nothing.
        assertEquals("请输入要批改的英语作文", ShadowToast.getTextOfLatestToast())
        // Each grade and essay pair maps to the total the result screen received; the two totals
        // are compared at the end.
        val totals = listOf("小学" to "i like a apple. It is red", "大学六级" to "My school is big. It has a library the the students love.").map { (grade, essay) ->
            compose.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput(essay) }
            // The grade selector is tapped by its current label, which is 默认 on the first pass and
            // 小学 left over from it on the second, and the grade is then picked from the options.
            compose.onNodeWithText(if (grade == "小学") "默认" else "小学").performClick()
            compose.onNodeWithText(grade).performClick()
            compose.onNodeWithText("批改").performClick()
            // peekNextStartedActivity leaves the start in place, so open() can still take it.
            compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(menu).peekNextStartedActivity() != null }
            val screen = open(menu, ArticleResultTranslationActivity::class.java)
            // The total is read from the intent instead of being fixed, so the check follows
            // whatever score came back.
            val total = result(screen.intent).totalScore
            // toInt truncates, so 71.25 is shown as "71" (see the second test).
            compose.onNodeWithText(total.toInt().toString()).assertExists()
            if (grade == "小学") {
                compose.onNodeWithText("原句1").assertExists()
                compose.onNodeWithText("I like an apple.").assertExists()
                // Two problems in the first sentence are counted and their messages joined with ";
                // ".
                compose.onNodeWithText("发现2处问题; 句首字母应大写; 元音开头的单词前应使用 an").assertExists()
                compose.onNodeWithText("It is red.").assertExists()
            } else {
                // The repeated "the the" is corrected, and the second sentence has no errors.
                compose.onNodeWithText("It has a library the students love.").assertExists()
                compose.onNodeWithText("本句没有发现错误").assertExists()
            }
            compose.onNodeWithContentDescription("返回").performClick()
            back(screen, menu)
            total
        }
        // Different totals show that the chosen grade changes the score.
        assertNotEquals(totals[0], totals[1])
    }

    /**
     * A missing or wrongly typed extra fails this cast and so fails the test.
     */
    private fun result(intent: Intent) = intent.getSerializableExtra("extra_result") as EnglishResult

    @Test
    fun resultScreenMapsScoresCommentsAndSentences() {
        // Three cases: a sentence with a reason and one blank error entry, a blank original with a
        // null reason, and a sentence with empty correction and reason.
        val sentences = listOf(
            SentsFeedback("He go home", "He goes home.", "主谓不一致", listOf(ErrorPosInfo("go 应为 goes"), ErrorPosInfo(" "))),
            SentsFeedback(" ", "", null, emptyList()),
            SentsFeedback("Fine.", "", "", emptyList())
        )
        // The second argument of MajorScoreX's first value appears as 83.4, and its advice is
        // shown after the general comment as "语法: 注意时态".
        val result = EnglishResult(71.25, MajorScoreX(83.4, 60.0, 70.0, "注意时态", null), "整体良好", EssayFeedback(sentences))
        // setup() runs the activity through create, start and resume, so the empty compose rule
        // can find its content.
        Robolectric.buildActivity(ArticleResultTranslationActivity::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleResultTranslationActivity::class.java).putExtra("extra_result", result)).setup()
        compose.onNodeWithText("71").assertExists()
        compose.onNodeWithText("83.4").assertExists()
        compose.onNodeWithText("整体良好\n语法: 注意时态").assertExists()
        // The blank ErrorPosInfo is left out, and the reason and the remaining message are joined
        // with "; ".
        compose.onNodeWithText("主谓不一致; go 应为 goes").assertExists()
        compose.onNodeWithText("原句2").assertExists()
        // With the blank original dropped, "Fine." is numbered 原句2 and there is no 原句3.
        compose.onNodeWithText("原句3").assertDoesNotExist()
        compose.onNodeWithText("无").assertExists()
    }
}
