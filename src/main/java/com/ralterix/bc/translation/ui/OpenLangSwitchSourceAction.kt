package com.ralterix.bc.translation.ui

import android.content.Context

/**
 * Opens the language switcher on the source language.
 */
internal fun OpenLangSwitchSourceAction(context: Context): () -> Unit = {
    LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_SOURCE)
}
