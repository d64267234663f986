/*
 * Shows one block of source text, received as an Intent extra, on a full-screen Compose page with
 * a back arrow and a copy icon. Callers launch it through the companion start method, which stores
 * the text under a private key. onCreate reads that key once into originalText, sets status-bar
 * options, then composes the screen with that value. The screen composable wraps the top bar and
 * the card in a Scaffold. It passes the clipboard action down to the card as a lambda, so the card
 * draws the icon but holds no clipboard logic.
 */
package com.ralterix.bc.translation.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R
import statusbar.Navigation

class OriginalTranslationActivity : ComponentActivity() {
    /**
     * Filled from the intent in onCreate. If the extra is absent it stays empty, so the card shows
     * blank text instead of failing.
     */
    private var originalText: String = ""

    companion object {
        /**
         * Both start and onCreate use this key, so the text written by one is the text read by the
         * other.
         */
        private const val EXTRA_ORIGINAL_TEXT = "extra_original_text"

        fun start(
            context: Context,
            originalText: String,
        ) {
            val intent = Intent(context, OriginalTranslationActivity::class.java)
            // An Application context has no task of its own, so launching from it needs
            // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the page in its current task
            // without the flag.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_ORIGINAL_TEXT, originalText)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra gives null when the key is missing. The elvis operator turns that into an
        // empty string, keeping originalText non-null.
        originalText = intent.getStringExtra(EXTRA_ORIGINAL_TEXT) ?: ""

        // These status-bar options are chained on Navigation and applied by init(). This happens
        // before setContent builds the UI.
        Navigation.with(this)
            .transparentStatusBar(true)
            .statusBarDarkFont(true)
            .init()

        setContent {
            OriginalTranslationScreen(originalText)
        }
    }

    @Composable
    fun OriginalTranslationScreen(
        text: String
    ) {
        // The context is captured during composition because the copy lambda runs later, on click.
        // At that point it needs the context to reach the clipboard service and show the Toast.
        val context = LocalContext.current
        // Only the scaffold's top inset is applied below. The bottom space comes from the card's
        // own 82dp bottom padding.
        Scaffold(
            backgroundColor = Color(0xFFF0FEFF),
            topBar = {
                TopAppBar()
            },
        ) { paddingValues: PaddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
            ) {
                // 原文卡片
                OriginalTextCard(
                    text = text,
                    onCopyClick = {
                        val clipboardManager =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboardManager.setPrimaryClip(
                            ClipData.newPlainText(
                                "原文",
                                text
                            )
                        )
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 20.dp, bottom = 82.dp)
                )
            }
        }
    }

    // 顶部标题栏
    @Composable
    fun TopAppBar() {
        // statusBarsPadding comes after background, so the blue fill reaches up behind the status
        // bar. The 50dp height then applies to the bar below that inset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF28C7FF))
                .statusBarsPadding()
                .height(50.dp)
        ) {
            // 返回按钮（靠左）
            val interactionSource = remember { MutableInteractionSource() }
            // The 20dp start padding sits before clickable, so it is not tappable. The 8dp padding
            // after clickable is inside the touch area, giving a 38dp target around the 22dp icon.
            // A null indication means a tap shows no ripple.
            Box(
                modifier = Modifier
                    .padding(start = 20.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // Closes this activity and returns to whichever screen started it.
                        finish()
                    }
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            }

            // 标题（居中）
            Text(
                text = "原文",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
            )
        }
    }

    // 原文卡片（含复制功能）
    @Composable
    fun OriginalTextCard(
        text: String,
        onCopyClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // fillMaxHeight works together with the caller's 20dp top and 82dp bottom padding, so the
        // card fills the height left between them. The shadow uses the same 10dp rounded shape as
        // the card outline.
        Box(
            modifier = modifier
                .fillMaxHeight()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
        ) {
            // Coil loads the card background drawable and stretches it with FillBounds to the
            // card's exact size. It is the first child of the Box, so the Column is drawn over it.
            AsyncImage(
                model = R.drawable.bg_original_card,
                contentDescription = "背景",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            // The title and the copy row take their natural height. weight(1f) gives all remaining
            // height to the scrolling area, so long text scrolls while the copy icon stays pinned
            // at the bottom.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // 标题
                Text(
                    text = "原文",
                    modifier = Modifier.padding(start = 12.dp, top = 20.dp),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color(0xFF1E1E1E)
                )
                // 内容区域（可滚动）
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Scrolls inside the weighted Box. Its scroll state is remembered only for as
                    // long as this composable stays in the composition.
                    Text(
                        text = text,
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        color = Color(0xFF1E1E1E)
                    )
                }

                // 复制按钮
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 16.dp, bottom = 16.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // A remembered interaction source plus a null indication means a tap on the
                    // copy icon shows no ripple. The 4dp padding inside clickable makes the target
                    // 30dp around the 22dp image.
                    val interactionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onCopyClick
                            )
                            .padding(4.dp)
                    ) {
                        AsyncImage(
                            model = R.drawable.ic_copy,
                            contentDescription = "复制",
                            modifier = Modifier.size(22.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }

    /**
     * Renders the whole screen with a fixed sample string instead of intent data.
     */
    @Composable
    fun DefaultPreview() {
        OriginalTranslationScreen(text = "这是一段测试原文内容，用于预览页面效果。")
    }
}
