/*
 * Shows the current error message from the UI state as a short toast, then asks the view model to
 * clear it; with no message, nothing happens.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.ralterix.bc.translation.viewmodel.OcrTranslationUiState
import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel

/**
 * Error toast effect.
 */
internal fun photoTranslationErrorEffect(
    context: Context,
    viewModel: OcrTranslationViewModel,
    uiState: State<OcrTranslationUiState>
) {
    val errorMsg = uiState.value.errorMessage
    if (errorMsg != null) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
        // Called only after the toast has been shown.
        viewModel.clearError()
    }
}
