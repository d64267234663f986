/*
 * Keeps the language picker's search text, which side is being picked and the current language
 * pair. The pair starts from LanguagePrefs, and every change to it goes through store. store
 * updates the state and writes the pair back, so other screens see it on their next
 * reloadLanguages call.
 */
package com.ralterix.bc.translation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ralterix.bc.translation.model.Languages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

data class LangSwitchUiState(
    val searchQuery: String = "",
    val selectionType: Int = 0,
    val fromLanguage: String = LanguagePrefs.DEFAULT_FROM,
    val toLanguage: String = LanguagePrefs.DEFAULT_TO
)

/** The language picker: selection type 0 picks the source language, 1 the target; each change is stored. */
class LangSwitchViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(LanguagePrefs.load(application).let { LangSwitchUiState(fromLanguage = it.first, toLanguage = it.second) })
    val uiState: StateFlow<LangSwitchUiState> = _uiState

    fun setSelectionType(type: Int) = _uiState.update { it.copy(selectionType = type) }

    fun updateSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query) }

    /**
     * The query is trimmed and matched case-insensitively anywhere in a name; an empty query keeps
     * every language.
     */
    fun getFilteredLanguages(): List<String> = _uiState.value.searchQuery.trim().let { q -> Languages.all.filter { it.contains(q, ignoreCase = true) } }

    fun getSelectedLanguage(): String = _uiState.value.let { if (it.selectionType == 0) it.fromLanguage else it.toLanguage }

    fun selectLanguage(language: String) = store { if (it.selectionType == 0) it.copy(fromLanguage = language) else it.copy(toLanguage = language) }

    fun swapLanguages() = store { it.copy(fromLanguage = it.toLanguage, toLanguage = it.fromLanguage) }

    private fun store(change: (LangSwitchUiState) -> LangSwitchUiState) {
        // updateAndGet returns the state after the change, so the saved pair is exactly what the
        // StateFlow now holds.
        val state = _uiState.updateAndGet(change)
        LanguagePrefs.save(getApplication(), state.fromLanguage, state.toLanguage)
    }
}
