package com.ralterix.bc.translation.ui

import android.content.Context

/**
 * Opens the language switcher with index 0.
 */
internal fun OpenLangSwitchSourceAction(context: Context): () -> Unit = {
    LangSwitchTranslationActivity.start(context, 0)
}
