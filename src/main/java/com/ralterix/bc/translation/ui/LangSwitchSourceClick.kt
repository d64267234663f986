package com.ralterix.bc.translation.ui

import android.content.Context

private class LangSwitchSourceClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Same launcher as the other language clicks, with argument 0.
        LangSwitchTranslationActivity.start(context, 0)
    }
}
