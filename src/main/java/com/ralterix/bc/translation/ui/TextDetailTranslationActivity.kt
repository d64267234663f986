package com.ralterix.bc.translation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralterix.bc.translation.audio.AudioMgr
import xa.h_2

/**
 * 文本详情页 Activity
 * 支持两种模式：
 * 1. 双语对照模式（原文 + 译文）
 * 2. 单文本模式
 */
class TextDetailTranslationActivity : ComponentActivity() {

    companion object {
        // Intent extras keys
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_SOURCE_TEXT = "source_text"
        private const val EXTRA_TRANSLATED_TEXT = "translated_text"
        private const val EXTRA_SOURCE_LANGUAGE = "source_language"
        private const val EXTRA_TARGET_LANGUAGE = "target_language"
        private const val EXTRA_SOURCE_SPEAK_URL = "source_speak_url"
        private const val EXTRA_TRANSLATED_SPEAK_URL = "translated_speak_url"
        private const val EXTRA_SINGLE_TEXT = "single_text"
        private const val EXTRA_TITLE = "title"

        // 模式常量
        const val MODE_DUAL = 0  // 双语对照模式
        const val MODE_SINGLE = 1  // 单文本模式

        /**
         * 启动单文本详情页
         * @param context 上下文
         * @param text 文本内容
         * @param title 标题
         */
        fun start(context: Context, text: String, title: String) {
            // A call with only context and two strings resolves to this overload, not the dual
            // one, because Kotlin prefers the candidate needing no default arguments.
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
            val intent = Intent(context, TextDetailTranslationActivity::class.java).apply {
                putExtra(EXTRA_MODE, MODE_DUAL)
                putExtra(EXTRA_SOURCE_TEXT, sourceText)
                putExtra(EXTRA_TRANSLATED_TEXT, translatedText)
                putExtra(EXTRA_SOURCE_LANGUAGE, sourceLanguage)
                putExtra(EXTRA_TARGET_LANGUAGE, targetLanguage)
                // Null URLs are stored as null extras, so getStringExtra returns null and the
                // field stays null.
                putExtra(EXTRA_SOURCE_SPEAK_URL, sourceSpeakUrl)
                putExtra(EXTRA_TRANSLATED_SPEAK_URL, translatedSpeakUrl)
            }
            context.startActivity(intent)
        }
    }

    private var mode: Int = MODE_DUAL
    /**
     * These values are shown only when the dual-mode extras are absent; onCreate overwrites them
     * from the Intent.
     */
    private var sourceText: String = "一份耕耘，一份收获。"
    private var translatedText: String = "No pains, no gains."
    private var sourceLanguage: String = "中文"
    private var targetLanguage: String = "英语"
    private var sourceSpeakUrl: String? = null
    private var translatedSpeakUrl: String? = null
    private var singleText: String = ""
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从 Intent 获取数据
        intent?.let {
            // A missing mode extra, or any value other than MODE_SINGLE, shows the dual view.
            mode = it.getIntExtra(EXTRA_MODE, MODE_DUAL)

            if (mode == MODE_SINGLE) {
                // 单文本模式
                singleText = it.getStringExtra(EXTRA_SINGLE_TEXT) ?: ""
                // The text falls back to an empty string and the title to "原文" when they are
                // missing.
                title = it.getStringExtra(EXTRA_TITLE) ?: "原文"
            } else {
                // 双语对照模式
                sourceText = it.getStringExtra(EXTRA_SOURCE_TEXT) ?: sourceText
                // Each missing dual-mode extra keeps its preset sample value, while the two speak
                // URLs are read without a fallback.
                translatedText = it.getStringExtra(EXTRA_TRANSLATED_TEXT) ?: translatedText
                sourceLanguage = it.getStringExtra(EXTRA_SOURCE_LANGUAGE) ?: sourceLanguage
                targetLanguage = it.getStringExtra(EXTRA_TARGET_LANGUAGE) ?: targetLanguage
                sourceSpeakUrl = it.getStringExtra(EXTRA_SOURCE_SPEAK_URL)
                translatedSpeakUrl = it.getStringExtra(EXTRA_TRANSLATED_SPEAK_URL)
            }
        }

        // 设置状态栏和导航栏
        h_2.n0(this)
            .q(true)
            .i0(true)
            .G()

        // The fields are read here, so the Intent parsing above must run first.
        setContent {
            if (mode == MODE_SINGLE) {
                // 单文本模式
                SingleTextDetailScreen(
                    title = title,
                    text = singleText,
                    onBack = { finish() }
                )
            } else {
                // 双语对照模式
                TranslationDetailScreen(
                    sourceText = sourceText,
                    translatedText = translatedText,
                    sourceSpeakUrl = sourceSpeakUrl,
                    translatedSpeakUrl = translatedSpeakUrl,
                    onBack = { finish() },
                    onCompareClick = { finish() }
                )
            }
        }
    }

    /**
     * This runs on every destroy, configuration changes included.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放音频资源
        AudioMgr.release()
    }
}
