package com.ralterix.bc.translation.viewmodel

/** The text found in a photo and its translation. */
data class OcrTranslationResult(val originalText: String, val translatedText: String)

/**
 * Photo translation screen state: the language pair, a request in flight, and the last result or
 * error until the screen has used it.
 */
data class OcrTranslationUiState(
    val fromLanguage: String = LanguagePrefs.DEFAULT_FROM,
    val toLanguage: String = LanguagePrefs.DEFAULT_TO,
    val isLoading: Boolean = false,
    val translationResult: OcrTranslationResult? = null,
    val errorMessage: String? = null
)
