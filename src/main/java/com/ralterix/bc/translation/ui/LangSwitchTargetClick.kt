package com.ralterix.bc.translation.ui

import android.content.Context

private class LangSwitchTargetClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Differs from the source click only in passing 1.
        LangSwitchTranslationActivity.start(context, 1)
    }
}
