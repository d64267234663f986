package com.ralterix.bc.translation.ui

import android.content.Context

/**
 * Opens the language switcher on the target language.
 */
internal fun OpenLangSwitchTargetAction(context: Context): () -> Unit = {
    LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_TARGET)
}
