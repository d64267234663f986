/*
 * On click, sends the current input to the view model for translation, or shows a short toast when
 * the input is blank.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.ralterix.bc.translation.viewmodel.TranslationViewModel

private class TranslateClick(
    private val viewModel: TranslationViewModel,
    private val context: Context,
    private val inputText: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only text counts as blank, so input of only spaces never reaches the view
        // model.
        if (!inputText.value.text.isBlank()) {
            viewModel.translate(inputText.value.text)
        } else {
            Toast.makeText(context, "\u8bf7\u8f93\u5165\u8981\u7ffb\u8bd1\u7684\u6587\u672c", Toast.LENGTH_SHORT).show()
        }
    }
}
