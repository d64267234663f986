/*
 * Shows a source text and its translation on one screen. Callers go through start, which packs
 * both texts and a title into Intent extras. onCreate reads the same keys back into fields,
 * falling back to empty text and the default title when an extra is missing. It then sets up the
 * status bar and hands the values to ContrastTranslationScreen. The screen is stateless: it draws
 * a back row that calls finish through onBack, and a scrollable column with one card per text.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import statusbar.Navigation

class ContrastTranslationActivity : ComponentActivity() {

    /**
     * These fields are set in onCreate from the Intent and are then only read to build the screen.
     * Because onCreate rereads the Intent each time it runs, the values come back after recreation
     * without using savedInstanceState.
     */
    private var sourceText: String = ""
    private var translatedText: String = ""
    /**
     * This default matches the default parameter of start, so a missing extra and an omitted
     * argument give the same heading.
     */
    private var title: String = "文字提取"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从Intent获取传递的数据
        intent?.let {
            // getStringExtra returns null for a missing key, so each field falls back to a
            // default. The keys must match the ones written in start.
            sourceText = it.getStringExtra("source_text") ?: ""
            translatedText = it.getStringExtra("translated_text") ?: ""
            title = it.getStringExtra("title") ?: "文字提取"
        }

        // The status bar is configured before setContent. The screen's statusBarsPadding then
        // keeps the header below the status bar.
        Navigation.with(this)
            .transparentStatusBar(true)
            .statusBarDarkFont(true)
            .init()

        // onBack closes the activity with finish, so tapping the back icon leaves this screen.
        setContent {
            ContrastTranslationScreen(
                title = title,
                sourceText = sourceText,
                translatedText = translatedText,
                onBack = { finish() }
            )
        }
    }

    companion object {
        fun start(
            context: Context,
            sourceText: String,
            translatedText: String,
            title: String = "文字提取"
        ) {
            // The extra keys here and in onCreate must stay identical; if a key is renamed in only
            // one place, the screen silently shows empty text or the default title.
            val intent = Intent(context, ContrastTranslationActivity::class.java).apply {
                putExtra("source_text", sourceText)
                putExtra("translated_text", translatedText)
                putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }
}

/** The text found in the photo above its translation, each on a card. */
@Composable
internal fun ContrastTranslationScreen(title: String, sourceText: String, translatedText: String, onBack: () -> Unit) {
    // Fills the screen with a light grey backdrop and pads for the status bar, so the 56 dp header
    // starts below it.
    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6FA)).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the 24 dp icon is clickable, not the whole header row.
            Icon(Icons.Filled.ArrowBack, contentDescription = "返回", modifier = Modifier.size(24.dp).clickable(onClick = onBack))
            Spacer(Modifier.width(12.dp))
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF262626))
        }
        // weight(1f) gives the body all the height left under the header, and verticalScroll lets
        // long texts scroll within it. The padding comes after the scroll modifier, so it scrolls
        // along with the content.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The order of this list fixes the layout: the source card, labeled 原文, always sits
            // above the translation card, labeled 译文. An empty text still gets a card showing only
            // its label.
            listOf("原文" to sourceText, "译文" to translatedText).forEach { (label, text) ->
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(16.dp)) {
                    Text(label, fontSize = 13.sp, color = Color(0xFF8A8A8A))
                    Spacer(Modifier.height(8.dp))
                    Text(text, fontSize = 16.sp, color = Color(0xFF262626), lineHeight = 24.sp)
                }
            }
        }
    }
}
