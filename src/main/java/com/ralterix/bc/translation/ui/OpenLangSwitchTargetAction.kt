package com.ralterix.bc.translation.ui

import android.content.Context

/**
 * Opens the language switcher with index 1.
 */
internal fun OpenLangSwitchTargetAction(context: Context): () -> Unit = {
    LangSwitchTranslationActivity.start(context, 1)
}
