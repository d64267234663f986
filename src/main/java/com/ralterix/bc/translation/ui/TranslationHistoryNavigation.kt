/*
 * Opens the detail screen for the first entry in the UI state's translation history, then passes
 * that entry to the fragment's optional success callback.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import androidx.compose.runtime.State
import com.ralterix.bc.translation.model.TranslateData
import com.ralterix.bc.translation.viewmodel.TranslationUiState

internal fun openLatestTranslation(
    context: Context,
    fragment: TranslationWorkbenchFragment,
    uiState: State<TranslationUiState>,
) {
    // Returns early while a translation is loading or when history is empty, which also keeps
    // first() below from throwing.
    if (uiState.value.translateHistory.isEmpty() || uiState.value.isLoading) {
        return
    }

    val latestTranslate: TranslateData = uiState.value.translateHistory.first()
    // The languages come from the current UI state, not from the history entry, and the translated
    // text is trimmed of surrounding whitespace.
    TextDetailTranslationActivity.start(
        context = context,
        sourceText = latestTranslate.query,
        translatedText = latestTranslate.translates().trim(),
        sourceLanguage = uiState.value.fromLanguage,
        targetLanguage = uiState.value.toLanguage,
        sourceSpeakUrl = latestTranslate.translateModel.speakUrl,
        translatedSpeakUrl = latestTranslate.translateModel.resultSpeakUrl,
    )
    // When the callback is null, only the detail screen opens.
    fragment.onTranslateSuccess?.invoke(latestTranslate)
}
