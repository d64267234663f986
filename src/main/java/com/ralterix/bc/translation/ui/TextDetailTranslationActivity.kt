/*
 * Shows a full-screen detail view of text, in one of two layouts chosen by an integer mode extra.
 * Single mode shows one text with a copy button. Dual mode shows source and translated text, each
 * with copy and voice playback. Callers build the Intent through one of the two start overloads,
 * onCreate reads the extras back into the activity's fields, and setContent picks the composable
 * from mode. Playback goes through the shared AudioMgr object, each dual section keeps its own
 * playing flag in Compose state, and starting one section first stops playback and clears the
 * other section's flag.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R
import com.ralterix.bc.translation.audio.AudioMgr
import statusbar.Navigation

/**
 * 文本详情页 Activity
 * 支持两种模式：
 * 1. 双语对照模式（原文 + 译文）
 * 2. 单文本模式
 */
class TextDetailTranslationActivity : ComponentActivity() {

    /**
     * The extra keys are private, so other classes fill these extras through the start overloads;
     * only the mode constants are public.
     */
    companion object {
        // Intent extras keys
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_SOURCE_TEXT = "source_text"
        private const val EXTRA_TRANSLATED_TEXT = "translated_text"
        private const val EXTRA_SOURCE_LANGUAGE = "source_language"
        private const val EXTRA_TARGET_LANGUAGE = "target_language"
        /**
         * The speak URL extras may be put as null, and getStringExtra then returns null, which the
         * play helpers treat as "no voice".
         */
        private const val EXTRA_SOURCE_SPEAK_URL = "source_speak_url"
        private const val EXTRA_TRANSLATED_SPEAK_URL = "translated_speak_url"
        private const val EXTRA_SINGLE_TEXT = "single_text"
        private const val EXTRA_TITLE = "title"

        // 模式常量
        const val MODE_DUAL = 0  // 双语对照模式
        /**
         * Both onCreate and setContent test only for MODE_SINGLE, so any other value, including an
         * unknown one, renders the dual screen.
         */
        const val MODE_SINGLE = 1  // 单文本模式

        /**
         * 启动单文本详情页
         * @param context 上下文
         * @param text 文本内容
         * @param title 标题
         */
        fun start(context: Context, text: String, title: String) {
            // Only mode, text and title are written; no dual-mode extras are put, and onCreate
            // does not read them in single mode.
            val intent = Intent(context, TextDetailTranslationActivity::class.java).apply {
                putExtra(EXTRA_MODE, MODE_SINGLE)
                putExtra(EXTRA_SINGLE_TEXT, text)
                putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }

        /**
         * 启动双语对照详情页
         * @param context 上下文
         * @param sourceText 原文
         * @param translatedText 译文
         * @param sourceLanguage 源语言（默认中文）
         * @param targetLanguage 目标语言（默认英语）
         * @param sourceSpeakUrl 原文语音URL（可选）
         * @param translatedSpeakUrl 译文语音URL（可选）
         */
        fun start(
            context: Context,
            sourceText: String,
            translatedText: String,
            sourceLanguage: String = "中文",
            targetLanguage: String = "英语",
            sourceSpeakUrl: String? = null,
            translatedSpeakUrl: String? = null
        ) {
            // The language labels are always written, using the defaults when the caller omits
            // them, but no code below displays them.
            val intent = Intent(context, TextDetailTranslationActivity::class.java).apply {
                putExtra(EXTRA_MODE, MODE_DUAL)
                putExtra(EXTRA_SOURCE_TEXT, sourceText)
                putExtra(EXTRA_TRANSLATED_TEXT, translatedText)
                putExtra(EXTRA_SOURCE_LANGUAGE, sourceLanguage)
                putExtra(EXTRA_TARGET_LANGUAGE, targetLanguage)
                putExtra(EXTRA_SOURCE_SPEAK_URL, sourceSpeakUrl)
                putExtra(EXTRA_TRANSLATED_SPEAK_URL, translatedSpeakUrl)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The sample values let a dual launch without text extras still show something; onCreate
     * overwrites them from the Intent.
     */
    private var mode: Int = MODE_DUAL
    private var sourceText: String = "一份耕耘，一份收获。"
    private var translatedText: String = "No pains, no gains."
    private var sourceLanguage: String = "中文"
    private var targetLanguage: String = "英语"
    private var sourceSpeakUrl: String? = null
    private var translatedSpeakUrl: String? = null
    /**
     * singleText and title are filled only in single mode and stay empty in dual mode.
     */
    private var singleText: String = ""
    private var title: String = ""

    /**
     * The fields are plain vars read once here and passed by value into the composables. They are
     * not Compose state, so changing them after setContent would not redraw the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从 Intent 获取数据
        intent?.let {
            // A missing mode extra yields MODE_DUAL.
            mode = it.getIntExtra(EXTRA_MODE, MODE_DUAL)

            if (mode == MODE_SINGLE) {
                // 单文本模式
                singleText = it.getStringExtra(EXTRA_SINGLE_TEXT) ?: ""
                // A missing title falls back to a fixed label, and a missing text falls back to an
                // empty string. An empty title extra is kept as it is.
                title = it.getStringExtra(EXTRA_TITLE) ?: "原文"
            } else {
                // 双语对照模式
                sourceText = it.getStringExtra(EXTRA_SOURCE_TEXT) ?: sourceText
                // Each text and language extra falls back to the field's current sample value only
                // when absent (null); an empty string is used as given.
                translatedText = it.getStringExtra(EXTRA_TRANSLATED_TEXT) ?: translatedText
                sourceLanguage = it.getStringExtra(EXTRA_SOURCE_LANGUAGE) ?: sourceLanguage
                targetLanguage = it.getStringExtra(EXTRA_TARGET_LANGUAGE) ?: targetLanguage
                // The speak URLs have no fallback, so an absent extra leaves them null.
                sourceSpeakUrl = it.getStringExtra(EXTRA_SOURCE_SPEAK_URL)
                translatedSpeakUrl = it.getStringExtra(EXTRA_TRANSLATED_SPEAK_URL)
            }
        }

        // 设置状态栏和导航栏
        Navigation.with(this)
            .transparentStatusBar(true)
            .statusBarDarkFont(true)
            .init()

        // Back and "new translation" both simply finish this activity; neither starts a new
        // screen.
        setContent {
            if (mode == MODE_SINGLE) {
                // 单文本模式
                SingleTextDetailScreen(
                    title = title,
                    text = singleText,
                    onBackClick = { finish() }
                )
            } else {
                // 双语对照模式
                TranslationDetailScreen(
                    sourceText = sourceText,
                    translatedText = translatedText,
                    sourceSpeakUrl = sourceSpeakUrl,
                    translatedSpeakUrl = translatedSpeakUrl,
                    onBackClick = { finish() },
                    onNewTranslationClick = { finish() }
                )
            }
        }
    }

    /**
     * The composables start AudioMgr playback but never stop it when leaving, so this release call
     * is the screen's only AudioMgr cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放音频资源
        AudioMgr.release()
    }
}

/**
 * These file-private colours are shared by the composables below; the top bars and the
 * new-translation text use their own literal colour instead.
 */
private val PrimaryBlue = Color(0xFF15B0FC)
private val BackgroundColor = Color(0xFFF0FEFF)
private val TextDark = Color(0xFF333333)

// 单文本详情（原文）
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
@Composable
fun SingleTextDetailPreview() {
    // The preview leaves onBackClick as its default no-op.
    SingleTextDetailScreen(
        title = "原文",
        text = "这是一段示例文本，用于展示单文本详情界面的效果。"
    )
}
/**
 * The screen holds no state of its own. The text is shown read-only and copied as it is, and the
 * back action is delegated to onBackClick.
 */
@Composable
fun SingleTextDetailScreen(
    title: String = "原文",
    text: String = "",
    onBackClick: () -> Unit = {},
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current

    // Only the top and bottom inner padding from Scaffold are applied; its start and end padding
    // are not.
    Scaffold(
        topBar = {
            SingleTextTopBar(
                title = title,
                onBackClick = onBackClick
            )
        },
        backgroundColor = BackgroundColor
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
        ) {
            // This 20dp inset box stacks the background image under the Column, so both share the
            // same bounds.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
            ) {
                // Crop scales the image to cover the whole inset area, keeping its aspect ratio,
                // so any overflow on one axis is cut off.
                AsyncImage(
                    model = R.drawable.bg_text_detail,
                    contentDescription = "背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // A top gap. The scroll box after it is weighted, so it gets the height left
                    // over by this spacer and the copy row, and long text scrolls inside it while
                    // the copy row stays visible below.
                    Spacer(modifier = Modifier.height(20.dp))

                    // 可滚动的正文
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = 20.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        // A 34sp line height with a 20sp font adds 14sp of leading per wrapped
                        // line.
                        Text(
                            text = text,
                            color = TextDark,
                            fontSize = 20.sp,
                            lineHeight = 34.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // 复制
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 30.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The copy icon has no ripple. Each tap copies the whole text as an
                        // unstyled AnnotatedString and shows a toast, even when the text is empty.
                        AsyncImage(
                            model = R.drawable.ic_copy,
                            contentDescription = "复制",
                            modifier = Modifier
                                .size(22.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    clipboardManager.setText(AnnotatedString(text))
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
                                },
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }
}

/**
 * The outer Box paints its colour across the full width, including behind the status bar.
 * statusBarsPadding then pushes the 56dp content row below the status bar, which matches the
 * transparent status bar set up in onCreate.
 */
@Composable
fun SingleTextTopBar(
    title: String,
    onBackClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF28C7FF))
    ) {
        // The title is centred over the full bar width, not over the space to the right of the
        // back button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
        ) {
            // 返回图标
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBackClick
                    )
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The 8dp padding before clickable moves the touch target off the edge, and the
                // 12dp padding after it enlarges the hit area around the 22dp icon to 46dp (12 +
                // 22 + 12).
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            }

            // 标题居中
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * The preview uses all defaults: the sample texts and null speak URLs, so tapping speak takes the
 * no-voice branch.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
@Composable
fun TranslationDetailPreview() {
    TranslationDetailScreen()
}

/**
 * Both playing flags are remembered for the life of this composition and passed as MutableState
 * objects to the play helpers, so AudioMgr callbacks can clear them later. Reading .value here
 * makes the sections recompose when a flag changes.
 */
@Composable
fun TranslationDetailScreen(
    sourceText: String = "一份耕耘，一份收获。",
    translatedText: String = "No pains, no gains.",
    sourceSpeakUrl: String? = null,
    translatedSpeakUrl: String? = null,
    onBackClick: () -> Unit = {},
    onNewTranslationClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val isPlayingSource = remember { mutableStateOf(false) }
    val isPlayingTranslated = remember { mutableStateOf(false) }
    // 使用 Scaffold 托管 TopAppBar 和内容样式
    Scaffold(
        topBar = {
            TranslationTopBar(onBackClick = onBackClick)
        },
        backgroundColor = BackgroundColor
    ) { innerPadding ->
        // 主体内容部分
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Each section's speak click passes the other section's flag before its own. The
                // helper clears the first flag and sets the second, so swapping them would mark
                // the wrong section as playing.
                Spacer(modifier = Modifier.height(30.dp))

                // 1. 原文部分
                TranslationSection(
                    text = sourceText,
                    isPlaying = isPlayingSource.value,
                    onSpeakClick = {
                        playSourceVoice(
                            sourceSpeakUrl,
                            context,
                            isPlayingTranslated,
                            isPlayingSource
                        )
                    },
                    onCopyClick = {
                        clipboardManager.setText(AnnotatedString(sourceText))
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
                    },
                    showDivider = true
                )

                // The copy and speak callbacks capture the parameters of this composition, so a
                // recomposition with new texts or URLs gives new lambdas.
                Spacer(modifier = Modifier.height(30.dp))

                // 2. 译文部分
                TranslationSection(
                    text = translatedText,
                    isPlaying = isPlayingTranslated.value,
                    onSpeakClick = {
                        playTranslatedVoice(
                            translatedSpeakUrl,
                            context,
                            isPlayingSource,
                            isPlayingTranslated
                        )
                    },
                    onCopyClick = {
                        clipboardManager.setText(AnnotatedString(translatedText))
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
                    },
                    showDivider = false
                )

                // 占位，确保按钮在靠近底部的位置
                // This weighted Spacer takes all the remaining height and pushes the button
                // down. When the text is long, it shrinks to zero.
                Spacer(modifier = Modifier.weight(1f))

                // 底部按钮：新建翻译
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 91.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Only the text itself is clickable, with no ripple. The 91dp bottom padding
                    // keeps it raised above the bottom edge.
                    Text(
                        text = "新建翻译",
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onNewTranslationClick() },
                        color = Color(0xFF28C7FF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * A null or empty URL only shows a toast and leaves both flags untouched. Otherwise it stops any
 * current AudioMgr playback, clears the other section's flag, marks the source as playing, and
 * starts the clip. onError and onPlayOver clear the source flag, while onSuccess changes nothing.
 */
private fun playSourceVoice(
    sourceSpeakUrl: String?,
    context: Context,
    isPlayingTranslated: MutableState<Boolean>,
    isPlayingSource: MutableState<Boolean>
) {
    if (sourceSpeakUrl.isNullOrEmpty()) {
        Toast.makeText(context, "暂无语音", Toast.LENGTH_SHORT).show()
        return
    }

    // Playback is stopped before starting the new clip, and the other section's spinner is cleared
    // here directly rather than through that clip's callbacks.
    AudioMgr.stopPlay()
    isPlayingTranslated.value = false
    isPlayingSource.value = true

    // The callback object captures this section's MutableState, so it clears the right spinner
    // whenever AudioMgr reports an error or the end of playback.
    AudioMgr.startPlayVoice(sourceSpeakUrl, object : AudioMgr.PlayCallback {
        override fun onSuccess() {}
        override fun onError(error: String) {
            isPlayingSource.value = false
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show()
        }

        override fun onPlayOver() {
            isPlayingSource.value = false
        }
    })
}
/**
 * This mirrors playSourceVoice with the roles swapped: the source flag is cleared, and the
 * translated flag tracks this clip until onError or onPlayOver.
 */
private fun playTranslatedVoice(
    translatedSpeakUrl: String?,
    context: Context,
    isPlayingSource: MutableState<Boolean>,
    isPlayingTranslated: MutableState<Boolean>
) {
    if (translatedSpeakUrl.isNullOrEmpty()) {
        Toast.makeText(context, "暂无语音", Toast.LENGTH_SHORT).show()
        return
    }

    // Stopping first keeps the source clip and the translated clip from playing at the same time.
    AudioMgr.stopPlay()
    isPlayingSource.value = false
    isPlayingTranslated.value = true

    AudioMgr.startPlayVoice(translatedSpeakUrl, object : AudioMgr.PlayCallback {
        override fun onSuccess() {}
        override fun onError(error: String) {
            isPlayingTranslated.value = false
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show()
        }

        override fun onPlayOver() {
            isPlayingTranslated.value = false
        }
    })
}

/**
 * While isPlaying is true the speak icon becomes a spinner and its click is disabled, so repeated
 * taps cannot restart the same clip mid-play. showDivider is accepted but not read in this body.
 */
@Composable
fun TranslationSection(
    text: String,
    isPlaying : Boolean = false,
    onSpeakClick: () -> Unit,
    onCopyClick: () -> Unit,
    showDivider: Boolean
) {
    // The padding before background leaves a 20dp margin outside the rounded card, and the padding
    // after it insets the content 20dp inside.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .background(Color(0xFFE4F3FA), RoundedCornerShape(16.dp))
            .padding(20.dp)
    ) {
        // lineHeight equals fontSize here, so wrapped lines have no extra leading, unlike the 34sp
        // used on the single-text screen.
        Text(
            text = text,
            fontSize = 20.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.Bold,
            color = TextDark,
        )

        Spacer(modifier = Modifier.height(30.dp))

        // SpaceBetween pins the speak control to the start and the copy icon to the end of the
        // card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 朗读
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null, // 去掉涟漪
                        enabled = !isPlaying // 播放中禁止再次点击
                    ) { onSpeakClick() },
                contentAlignment = Alignment.Center
            ) {
                // The spinner keeps the same 24dp size as the icon it replaces, so the row does
                // not shift while playing.
                if (isPlaying) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = PrimaryBlue,
                        strokeWidth = 2.dp
                    )
                } else {
                    AsyncImage(
                        model = R.drawable.ic_speak,
                        contentDescription = "朗读",
                        modifier = Modifier.size(24.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // 复制
            AsyncImage(
                model = R.drawable.ic_copy,
                contentDescription = "复制",
                modifier = Modifier
                    .size(24.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null // 去掉点击水波纹
                    ) {
                        // The copy action is delegated to the caller, which decides which text
                        // goes to the clipboard.
                        onCopyClick()
                    },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * This bar uses the same colour, status-bar inset and 56dp back-button layout as SingleTextTopBar,
 * but it shows no title.
 */
@Composable
fun TranslationTopBar(onBackClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF28C7FF))
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
        ) {
            // 返回图标
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBackClick
                    )
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The back icon is tinted white over the bar colour and sits in the padded 46dp
                // tap area built by the box around it.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            }

        }
    }
}
