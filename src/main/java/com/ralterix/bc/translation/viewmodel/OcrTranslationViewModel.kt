/*
 * Posts a picked image to the server's photo-translation path and folds the reply into
 * OcrTranslationUiState. The language pair is loaded from LanguagePrefs at construction and on
 * reloadLanguages. The image bytes go as an octet stream with the pair in the query string, and
 * the JSON reply's originalText and translatedText become the result. A failure at any step ends
 * as errorMessage with isLoading cleared.
 */
package com.ralterix.bc.translation.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralrobex.tooscustomproject.ServerHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

/**
 * Photo translation: sends a picture to the photo-translation server, which finds its text and
 * translates it between the language pair picked in the language picker (LanguagePrefs).
 */
class OcrTranslationViewModel(application: Application) : AndroidViewModel(application) {
    private val state = MutableStateFlow(OcrTranslationUiState())
    val uiState: StateFlow<OcrTranslationUiState> = state

    init {
        reloadLanguages()
    }

    fun reloadLanguages() {
        val (from, to) = LanguagePrefs.load(getApplication())
        state.update { it.copy(fromLanguage = from, toLanguage = to) }
    }

    fun translateImageFromUri(context: Context, uri: Uri) {
        // The pair is read before the request, so a reload while it runs does not change what is
        // sent.
        val (from, to) = state.value.let { it.fromLanguage to it.toLanguage }
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // A null stream from the resolver is turned into an IOException, so it ends up
                    // in errorMessage like any other failure.
                    val image = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("图片读取失败")
                    // Language names are URL-encoded because they may hold non-ASCII characters or
                    // spaces, which would otherwise break the query string.
                    val path = "/photo/translate?from=${URLEncoder.encode(from, "UTF-8")}&to=${URLEncoder.encode(to, "UTF-8")}"
                    // getString throws when either key is missing from the reply, which also lands
                    // in the failure branch.
                    val json = JSONObject(String(ServerHttp.post(path, image, "application/octet-stream"), Charsets.UTF_8))
                    OcrTranslationResult(json.getString("originalText"), json.getString("translatedText"))
                }
            }
            state.update { s ->
                result.fold({ s.copy(isLoading = false, translationResult = it) }, { s.copy(isLoading = false, errorMessage = "翻译失败：${it.message}") })
            }
        }
    }

    fun clearResult() = state.update { it.copy(translationResult = null) }

    fun clearError() = state.update { it.copy(errorMessage = null) }
}
