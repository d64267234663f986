/*
 * Shows one essay-correction result in a Compose screen: a total score, four sub-scores with
 * progress bars, and one card per corrected sentence. A caller launches it through start(), which
 * puts an EnglishResult into the Intent. onCreate reads that result back and either renders it or
 * shows ErrorScreen. ArticleResultScreenContent turns the result into the flat
 * ArticleCorrectionResult and ErrorItem model once, through toUiModel, buildComment,
 * buildErrorList and buildErrorReason. It then feeds that model to the score card and the sentence
 * cards in a LazyColumn. AppBar's back arrow calls finish() on this activity.
 */
package com.ralterix.bc.translation.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.youdao.compositioncorrection.model.EnglishResult
import com.youdao.compositioncorrection.model.MajorScoreX
import com.youdao.compositioncorrection.model.SentsFeedback
import java.util.Locale
import statusbar.Navigation

class ArticleResultTranslationActivity : ComponentActivity() {

    companion object {
        /**
         * Key shared by start(), which writes the result, and onCreate, which reads it; both must
         * use the same string or the screen always falls back to ErrorScreen.
         */
        private const val EXTRA_RESULT = "extra_result"

        // 分离的“启动”方法，供外部调用
        fun start(context: Context, result: EnglishResult) {
            // Only starts from an Application context get FLAG_ACTIVITY_NEW_TASK, because that
            // context has no task to push the activity onto; Activity contexts launch into their
            // own task unchanged.
            val intent = Intent(context, ArticleResultTranslationActivity::class.java).apply {
                // 从Application上下文启动时需要添加FLAG_ACTIVITY_NEW_TASK
                if (context is Application) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Goes in as an extra and is read back with getSerializableExtra, so EnglishResult
                // must be Serializable for onCreate to get it.
                putExtra(EXTRA_RESULT, result)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the status bar is already transparent with dark icons; AppBar
        // then paints its own colour behind it and pads its content below it with
        // statusBarsPadding.
        Navigation.with(this)
            .transparentStatusBar(true)
            .statusBarDarkFont(true)
            .init()
        // The safe cast yields null both when the extra is missing and when it holds some other
        // type; either case leads to ErrorScreen instead of a crash.
        val bridgeResult = intent.getSerializableExtra(EXTRA_RESULT) as? EnglishResult
        setContent {
            MaterialTheme {
                if (bridgeResult != null) {
                    ArticleResultScreenContent(englishResult = bridgeResult)
                } else {
                    ErrorScreen()
                }
            }
        }
    }

    /**
     * Preview builds a fixed ArticleCorrectionResult directly and renders it with ScoreCard, so it
     * exercises the layout without going through toUiModel.
     */
    @Preview(showBackground = true, backgroundColor = 0xFFE8F0FE)
    @Composable
    fun ArticleResultPreview() {
        // Fixed sample data for the layout preview only.
        val mockResult = ArticleCorrectionResult(
            totalScore = 75f,
            wordScore = 83.4f,
            grammarScore = 71.8f,
            structureScore = 82.7f,
            topicRelevance = 55.6f,
            overallComment = """
                作文整体水平良好
                语法: 存在一些语法错误，建议复习相关语法
                词汇: 存在少量拼写错误，建议检查拼写
            """.trimIndent(),
            errorList = listOf(
                ErrorItem(
                    originalSentence = "The most meaningful activity l took part in at school.",
                    correctedSentence = "The most significant activity I participated in at school.",
                    errorReason = "meaningful词汇频繁使用，建议替换新单词"
                )
            )
        )
        Scaffold(
            topBar = { AppBar() },
            backgroundColor = Color(0xFFF0FEFF)
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(10.dp)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    item {
                        ScoreCard(mockResult)
                    }
                    item {
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                    // Numbering is index + 1, so the first card is labelled 原句1.
                    itemsIndexed(mockResult.errorList) { index, item ->
                        ErrorItemCard(index + 1, item)
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                }
            }
        }
    }

    @Composable
    fun ArticleResultScreenContent(englishResult: EnglishResult) {
        // Keyed on englishResult so the mapping runs once per result and keeps the same values
        // across recompositions, instead of being rebuilt on every frame that recomposes this
        // screen.
        val result = remember(englishResult) { toUiModel(englishResult) }
        Scaffold(
            topBar = { AppBar() },
            backgroundColor = Color(0xFFEDF6FF)
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(10.dp)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    item {
                        // ScoreCardContent is called with the UI model and this activity, and the
                        // value it returns is invoked immediately inside the list item.
                        ScoreCardContent(result, this@ArticleResultTranslationActivity)()
                    }
                    item {
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                    // Each sentence card and its 10dp gap share one lazy item, so the gap scrolls
                    // with its card; this also leaves a trailing gap after the last card.
                    itemsIndexed(result.errorList) { index, item ->
                        ErrorItemCard(index + 1, item)
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                }
            }
        }
    }

    /**
     * Copies the total score and the three sub-scores from majorScore as Floats, and builds the
     * text parts through buildComment and buildErrorList; the result feeds both the score card and
     * the sentence list.
     */
    private fun toUiModel(result: EnglishResult): ArticleCorrectionResult {
        val score = result.majorScore
        return ArticleCorrectionResult(
            totalScore = result.totalScore.toFloat(),
            wordScore = score.wordScore.toFloat(),
            grammarScore = score.grammarScore.toFloat(),
            structureScore = score.structureScore.toFloat(),
            topicRelevance = (15..20).random().toFloat(),
            overallComment = buildComment(result),
            errorList = buildErrorList(result)
        )
    }

    /**
     * Joins the essay-level advice with labelled grammar and vocabulary advice, skipping any part
     * that is null or blank. Example: essayAdvice "Good", grammarAdvice "tenses", no wordAdvice
     * gives "Good\n语法: tenses\n", which trims to "Good\n语法: tenses". When every part is blank the
     * result is 暂无点评.
     */
    private fun buildComment(result: EnglishResult): String {
        val sb = StringBuilder()

        val essayAdvice = result.essayAdvice
        if (!essayAdvice.isNullOrBlank()) {
            sb.append(essayAdvice)
        }

        val majorScore: MajorScoreX = result.majorScore
        // A newline is only added after essay advice that was actually appended, so the grammar
        // line starts on its own line, while an empty builder gets no leading break.
        if (sb.isNotEmpty()) sb.append("\n")
        val grammarAdvice: String? = majorScore.grammarAdvice
        if (!grammarAdvice.isNullOrBlank()) {
            sb.append("语法: $grammarAdvice\n")
        }
        val wordAdvice: String? = majorScore.wordAdvice
        if (!wordAdvice.isNullOrBlank()) {
            sb.append("词汇: $wordAdvice\n")
        }

        // trim drops the newline left by the last advice line; ifEmpty only fires when nothing at
        // all was appended.
        return sb.toString().trim().ifEmpty { "暂无点评" }
    }

    /**
     * Maps each sentence feedback to an ErrorItem and drops those whose rawSent is null or blank.
     * Card numbers therefore count only the kept sentences: with feedback for A, blank, C, the
     * cards are labelled 原句1 (A) and 原句2 (C).
     */
    private fun buildErrorList(result: EnglishResult): List<ErrorItem> {
        val sentsFeedback: List<SentsFeedback> = result.essayFeedback.sentsFeedback
        return sentsFeedback.mapNotNull { sentenceFeedback ->
            val originalSentence = sentenceFeedback.rawSent
            if (originalSentence.isNullOrBlank()) return@mapNotNull null

            // When correctedSent is blank, the raw sentence is shown as the correct one, so the
            // 正确句子 row is never empty.
            ErrorItem(
                originalSentence = originalSentence,
                correctedSentence = sentenceFeedback.correctedSent.ifBlank { sentenceFeedback.rawSent },
                errorReason = buildErrorReason(sentenceFeedback)
            )
        }
    }

    /**
     * Collects the sentence-level feedback first and then each non-blank detailReason from
     * errorPosInfos in list order. Example: sentFeedback "tense" with details "verb form" and ""
     * gives "tense; verb form". When nothing is collected the result is 无.
     */
    private fun buildErrorReason(sentenceFeedback: SentsFeedback): String {
        val reasons = mutableListOf<String>()
        val sentFeedback = sentenceFeedback.sentFeedback
        if (!sentFeedback.isNullOrBlank()) {
            reasons += sentFeedback
        }

        sentenceFeedback.errorPosInfos.forEach { errorPosInfo ->
            val detailReason = errorPosInfo.detailReason
            if (!detailReason.isNullOrBlank()) {
                reasons += detailReason
            }
        }

        return reasons.joinToString(separator = "; ").ifEmpty { "无" }
    }

    @Composable
    fun ErrorScreen() {
        // Shown only when onCreate could not read an EnglishResult; it keeps AppBar, so the user
        // can still leave through the back arrow.
        Scaffold(
            topBar = { AppBar() },
            backgroundColor = Color(0xFFF3F6FE)
        ) { paddingValues ->
            Row(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "结果数据异常", color = Color(0xFF202124))
            }
        }
    }

    @Composable
    fun AppBar() {
        // The outer Box paints the bar colour over the full width, including the status-bar area
        // made transparent in onCreate; the inner Box adds statusBarsPadding before fixing a 50dp
        // height, so the bar's content sits below the system icons.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF28C7FF))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(50.dp)
            ) {
                // The 18dp start padding comes before clickable and lies outside the touch area.
                // The 12dp padding after clickable is inside it, which widens the tap target
                // around the 22dp icon. indication = null with its own interaction source removes
                // the ripple.
                Box(
                    modifier = Modifier
                        .padding(start = 18.dp)
                        .align(Alignment.CenterStart)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            finish()
                        }
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        modifier = Modifier.size(22.dp),
                        tint = Color.White // 确保返回图标为白色
                    )
                }
                // The title fills the whole bar width and centres its text, so it stays centred on
                // screen no matter how wide the back button area is.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    text = "文章批改结果",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    color = Color.White, // 设置标题文字颜色为白色
                )
            }
        }
    }

    @Composable
    fun ScoreCard(result: ArticleCorrectionResult) {
        // Lays out a header with the total score in a chip, then one ScoreRow for each of
        // vocabulary, grammar, structure and topic relevance.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            shape = RoundedCornerShape(16.dp),
            elevation = 4.dp
        ) {
            Column {
                // Header with "总分" and score chip
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = "总分",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,

                        )

                    Spacer(modifier = Modifier.width(10.dp))

                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFFFEFEFE))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = String.format("%.1f", result.totalScore),
                            fontSize = 12.sp,
                            color = Color(0xFFFE6461),
                        )
                    }

                }

                Spacer(modifier = Modifier.height(8.dp))

                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).fillMaxWidth(),
                ) {
                    // Progress is the score divided by 100, which assumes the 0–100 scale of
                    // ArticleCorrectionResult: 83.4 gives 0.834. ScoreRow clamps values outside
                    // that range.
                    ScoreRow("词汇", result.wordScore, result.wordScore / 100f, modifier = Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(8.dp))
                    ScoreRow("语法", result.grammarScore, result.grammarScore / 100f, modifier = Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(8.dp))
                    ScoreRow("结构", result.structureScore, result.structureScore / 100f, modifier = Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(8.dp))
                    ScoreRow("切题", result.topicRelevance, result.topicRelevance / 100f, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }

    @Composable
    fun ScoreRow(
        label: String,
        score: Float,
        progress: Float,
        modifier: Modifier
    ) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                color = Color(0xFF1E1E1E),
                fontSize = 12.sp,

                )

            Spacer(modifier = Modifier.width(4.dp))

            Text(
                text = String.format(Locale.getDefault(), "%.1f", score),
                color = Color(0xFF28C7FF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = "分",
                modifier = Modifier.padding(start = 2.dp, top = 2.dp),
                color = Color(0xFF28C7FF),
                fontSize = 8.sp,

                )


            // The weighted spacer takes all leftover width, pushing the progress bar and its
            // trailing 4dp gap to the right edge of the row.
            Spacer(modifier = Modifier.weight(1f))

            // Clamping keeps the fraction in 0..1, which fillMaxWidth requires: a score of 120
            // gives 1.2 and draws as a full bar, while a negative score draws as empty.
            ScoreProgressBar(progress = progress.coerceIn(0f, 1f))

            Spacer(modifier = Modifier.width(4.dp))
        }

    }

    @Composable
    fun ScoreProgressBar(progress: Float) {
        // The track has a fixed width, so bars line up across rows; a progress of 0.834 fills
        // about 41.7dp of the 50dp track.
        val barHeight = 4.dp
        val barWidth = 50.dp // 固定宽度

        // A grey rounded track with a blue inner Box whose width is the progress fraction of the
        // track; both are clipped to the same corner radius so the filled part keeps rounded ends.
        Box(
            modifier = Modifier
                .width(barWidth)
                .height(barHeight)
                .clip(RoundedCornerShape(9.dp))
                .background(Color(0xFFE7E7E7))
        ) {
            // 进度条
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(progress)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color(0xFF15B0FC))
            )
        }
    }

    @Composable
    fun ErrorItemCard(index: Int, errorItem: ErrorItem, modifier: Modifier = Modifier) {
        // All shape modifiers use the same 28dp radius. The shadow and border are drawn around the
        // rounded outline, and background comes after clip, so the white fill stays inside the
        // rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(28.dp),
                    spotColor = Color(0x26000000)
                )
                .border(1.dp, color = Color(0xFF28C7FF), shape = RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp))
                .background(Color.White)
        ) {
            // Rows appear in a fixed order: original sentence, reason, then corrected sentence,
            // which is coloured blue to stand out.
            ErrorItemRow(
                label = "原句$index",
                content = errorItem.originalSentence,
                contentColor = Color(0xFF4D4D4D)
            )
            ErrorItemRow("错误原因", errorItem.errorReason, Color(0xFF4D4D4D))
            ErrorItemRow("正确句子", errorItem.correctedSentence, Color(0xFF15B0FC))
        }
    }

    @Composable
    fun ErrorItemRow(
        label: String,
        content: String,
        contentColor: Color,
        modifier: Modifier = Modifier
    ) {
        // The caller's modifier is applied first, followed by full width, intrinsic minimum
        // height, and 18dp horizontal with 15dp vertical padding, so the label and content sit
        // inside that inset.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(18.dp, 15.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = label,
                color = Color(0xFF1E1E1E),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = content,
                color = contentColor,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
        }
    }


}

/** One correction result as the screen shows it; scores on a 0–100 scale. */
data class ArticleCorrectionResult(
    val totalScore: Float,
    val wordScore: Float,
    val grammarScore: Float,
    val structureScore: Float,
    val topicRelevance: Float,
    val overallComment: String,
    val errorList: List<ErrorItem>
)

/**
 * One card's text as produced by buildErrorList: originalSentence is never blank,
 * correctedSentence falls back to the original, and errorReason falls back to 无.
 */
data class ErrorItem(val originalSentence: String, val correctedSentence: String, val errorReason: String)

/** The closing title under the sentence cards. */
@Composable
internal fun ResultSplitTitle(activity: ArticleResultTranslationActivity, modifier: Modifier) =
    Text("－ 批改完成 －", modifier.fillMaxWidth(), Color(0xFF999999), 14.sp, textAlign = TextAlign.Center)
