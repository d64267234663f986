/*
 * Holds the essay-correction screen state in a StateFlow and folds each correction request back
 * into it. correctArticle reads the chosen grade from the state, sets isLoading and runs the
 * request on the IO dispatcher. The outcome becomes either correctionResult or errorMessage. The
 * clear methods let the screen drop a result or an error once it has been shown.
 */
package com.ralterix.bc.translation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralterix.bc.translation.network.TranslationApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The grades an essay can be marked for; the first is the default of ArticleCorrectionUiState. */
object CorrectionGrades {
    val grades = listOf("默认", "小学", "初中", "高中", "大学四级", "大学六级", "考研")
}

/** English essay correction at the picked grade. */
class ArticleCorrectionViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ArticleCorrectionUiState())
    val uiState: StateFlow<ArticleCorrectionUiState> = _uiState

    fun correctArticle(text: String) {
        // The grade is captured before the launch, so a setGrade call while the request runs does
        // not change what is sent.
        val grade = _uiState.value.selectedGrade
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // runCatching turns any exception thrown by the request into a failure, so it reaches
            // errorMessage instead of ending the coroutine.
            val result = runCatching { withContext(Dispatchers.IO) { TranslationApi.correct(text, grade) } }
            _uiState.update { s ->
                result.fold(
                    { s.copy(isLoading = false, correctionResult = it) },
                    { s.copy(isLoading = false, errorMessage = "批改失败：${it.message}") }
                )
            }
        }
    }

    fun setGrade(grade: String) = _uiState.update { it.copy(selectedGrade = grade) }

    fun clearResult() = _uiState.update { it.copy(correctionResult = null) }

    fun clearError() = _uiState.update { it.copy(errorMessage = null) }
}
