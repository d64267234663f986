/*
 * Stores typed text in the shared field state, but only while it stays within 3000 characters.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class InputTextChangeListener(
    private val inputText: MutableState<TextFieldValue>,
) : (String) -> Unit {
    override fun invoke(newText: String) {
        // A 3001-character edit is dropped, so the field keeps its previous value.
        if (newText.length <= 3000) {
            inputText.value = TextFieldValue(text = newText)
        }
    }
}
