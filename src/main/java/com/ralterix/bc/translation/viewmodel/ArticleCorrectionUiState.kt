/*
 * Immutable snapshot of the essay-correction screen: loading flag, optional error, optional result
 * and the selected grade label.
 */
package com.ralterix.bc.translation.viewmodel

import com.youdao.compositioncorrection.model.EnglishResult

data class ArticleCorrectionUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val correctionResult: EnglishResult? = null,
    val selectedGrade: String = "默认"
)
