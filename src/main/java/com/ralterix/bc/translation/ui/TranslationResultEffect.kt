/*
 * When the UI state holds a translation result, opens the contrast screen with its original and
 * translated text, then asks the view model to clear the result. Without a result, nothing
 * happens.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import androidx.compose.runtime.State
import com.ralterix.bc.translation.viewmodel.OcrTranslationUiState
import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel

/**
 * Translation result effect. Navigates to ContrastTranslationActivity when a result arrives.
 */
internal fun translationResultEffect(
    context: Context,
    viewModel: OcrTranslationViewModel,
    uiState: State<OcrTranslationUiState>
) {
    val result = uiState.value.translationResult
    if (result != null) {
        ContrastTranslationActivity.start(
            context,
            result.originalText,
            result.translatedText,
            "拍照翻译"
        )
        // Called only after navigation has been started.
        viewModel.clearResult()
    }
}
