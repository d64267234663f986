package com.ralterix.bc.translation.ui

import android.content.Context

private class LangSwitchSwapClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Calls the launcher with argument 0, the same call LangSwitchSourceClick makes.
        LangSwitchTranslationActivity.start(context, 0)
    }
}
