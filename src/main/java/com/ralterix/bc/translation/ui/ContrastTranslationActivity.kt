package com.ralterix.bc.translation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import xa.h_2

class ContrastTranslationActivity : ComponentActivity() {

    private var sourceText: String = ""
    private var translatedText: String = ""
    private var title: String = "文字提取"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从Intent获取传递的数据
        intent?.let {
            // Missing extras become empty strings, and a missing title falls back to the same
            // default start() uses, so the screen never gets null.
            sourceText = it.getStringExtra("source_text") ?: ""
            translatedText = it.getStringExtra("translated_text") ?: ""
            title = it.getStringExtra("title") ?: "文字提取"
        }

        h_2.n0(this)
            .q(true)
            .i0(true)
            .G()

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
            // These keys must match those read in onCreate, or the screen shows empty text.
            val intent = Intent(context, ContrastTranslationActivity::class.java).apply {
                putExtra("source_text", sourceText)
                putExtra("translated_text", translatedText)
                putExtra("title", title)
            }
            // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
            context.startActivity(intent)
        }
    }
}
