/*
 * On click, opens the original-text screen with the current input, read from the shared field
 * state at click time.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class OpenOriginalClick(
    private val context: Context,
    private val inputText: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input opens nothing, so that screen never starts with empty
        // text.
        if (!inputText.value.text.isBlank()) {
            OriginalTranslationActivity.start(context, inputText.value.text)
        }
    }
}
