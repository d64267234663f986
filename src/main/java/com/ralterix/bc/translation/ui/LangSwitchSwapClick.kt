package com.ralterix.bc.translation.ui

import android.content.Context
import com.ralterix.bc.translation.viewmodel.LanguagePrefs

private class LangSwitchSwapClick(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Swaps the stored source and target languages; the screens show them when they reload.
        val (from, to) = LanguagePrefs.load(context)
        LanguagePrefs.save(context, to, from)
    }
}
