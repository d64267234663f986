/*
 * When invoked, opens the language-switch screen in source mode, using the given context.
 */
package com.ralterix.bc.translation.ui

import android.content.Context

private class LangSwitchSourceClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_SOURCE)
    }
}
