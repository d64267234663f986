/*
 * When invoked, opens the language-switch screen in target mode, using the given context.
 */
package com.ralterix.bc.translation.ui

import android.content.Context

private class LangSwitchTargetClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_TARGET)
    }
}
