/*
 * Runs text translation with the pair loaded from LanguagePrefs and keeps every successful result
 * in a history list inside the UI state. isLoading is set before each request and cleared when it
 * ends. A failure only sets errorMessage and leaves the history as it was.
 */
package com.ralterix.bc.translation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralterix.bc.translation.model.TranslateData
import com.ralterix.bc.translation.network.TranslationApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class TranslationUiState(
    val fromLanguage: String = LanguagePrefs.DEFAULT_FROM,
    val toLanguage: String = LanguagePrefs.DEFAULT_TO,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val translateHistory: List<TranslateData> = emptyList()
)

/** Text translation in the picked language pair; the newest result comes first in the history. */
class TranslationViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(TranslationUiState())
    val uiState: StateFlow<TranslationUiState> = _uiState

    init {
        reloadLanguages()
    }

    fun translate(text: String) {
        // The pair is captured before the launch, so the request uses the languages shown when
        // translate was called.
        val state = _uiState.value
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // runCatching wraps withContext, so exceptions thrown on the IO dispatcher are caught
            // after they are rethrown in this coroutine.
            val result = runCatching {
                withContext(Dispatchers.IO) { TranslationApi.translate(text, state.fromLanguage, state.toLanguage) }
            }
            _uiState.update { s ->
                result.fold(
                    { s.copy(isLoading = false, translateHistory = listOf(it) + s.translateHistory) },
                    { s.copy(isLoading = false, errorMessage = "翻译失败：${it.message}") }
                )
            }
        }
    }

    fun reloadLanguages() {
        val (from, to) = LanguagePrefs.load(getApplication())
        _uiState.update { it.copy(fromLanguage = from, toLanguage = to) }
    }

    fun clearHistory() = _uiState.update { it.copy(translateHistory = emptyList()) }

    fun clearError() = _uiState.update { it.copy(errorMessage = null) }
}
