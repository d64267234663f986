package com.ralterix.bc.translation.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.ralterix.bc.translation.viewmodel.TranslationUiState
import com.ralterix.bc.translation.viewmodel.TranslationViewModel

/**
 * Shows any pending error message from the UI state as a short toast, then clears it through the
 * view model.
 */
private fun showTranslationError(
    context: Context,
    uiState: State<TranslationUiState>,
    viewModel: TranslationViewModel,
) {
    uiState.value.errorMessage?.let { message ->
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // Clearing after the toast stops the same error from being shown again on the next call.
        viewModel.clearError()
    }
}
