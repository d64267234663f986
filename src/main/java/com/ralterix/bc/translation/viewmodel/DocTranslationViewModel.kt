/*
 * Drives the document-translation screen through its Upload, Preview and Translating page states.
 * onFileSelected stores the picked Uri and its display name, and startTranslation reads,
 * translates and saves the file before returning to Preview. The daily quota lives in its own
 * SharedPreferences file as a date string plus a count. used() treats a count stored on another
 * day as zero, and checkQuota derives remainingCount and canUseToday from it. The language pair
 * comes from LanguagePrefs at construction and on each reloadLanguages call.
 */
package com.ralterix.bc.translation.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralterix.bc.translation.network.DocPageState
import com.ralterix.bc.translation.network.TranslationApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.time.LocalDate

data class DocTranslationUiState(
    val pageState: DocPageState = DocPageState.Upload,
    val fromLanguage: String = LanguagePrefs.DEFAULT_FROM,
    val toLanguage: String = LanguagePrefs.DEFAULT_TO,
    val fileName: String = "",
    val canUseToday: Boolean = true,
    val dailyLimit: Int = DocTranslationViewModel.DAILY_LIMIT,
    val remainingCount: Int = DocTranslationViewModel.DAILY_LIMIT,
    val errorMessage: String? = null
)

/**
 * Document translation with a free quota of [DAILY_LIMIT] documents a day, counted on the device
 * and started again each day. The translated document is saved in the app's download folder.
 */
class DocTranslationViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(DocTranslationUiState())
    val uiState: StateFlow<DocTranslationUiState> = _uiState
    private val quota = application.getSharedPreferences("doc_translation_quota", Context.MODE_PRIVATE)
    /**
     * Set by onFileSelected; startTranslation returns at once while it is null.
     */
    private var fileUri: Uri? = null

    init {
        reloadLanguages()
        checkQuota()
    }

    fun onFileSelected(context: Context, uri: Uri) {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty().substringAfterLast('/')
        fileUri = uri
        _uiState.update { it.copy(pageState = DocPageState.Preview, fileName = name) }
    }

    fun startTranslation(context: Context) {
        val uri = fileUri ?: return
        // The state is read once, so the file name and language pair used are the ones shown when
        // translation was started.
        val state = _uiState.value
        _uiState.update { it.copy(pageState = DocPageState.Translating) }
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                    val translated = TranslationApi.translateDocument(bytes, state.fileName, state.fromLanguage, state.toLanguage)
                    // Falls back to the app's internal files folder when external storage is not
                    // available.
                    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                    val ext = state.fileName.substringAfterLast('.', "")
                    // The target language goes before the extension: report.pdf translated to 英语
                    // is saved as report_英语.pdf, and a name with no dot such as notes becomes
                    // notes_英语.
                    File(dir, state.fileName.removeSuffix(".$ext") + "_${state.toLanguage}" + (if (ext.isEmpty()) "" else ".$ext"))
                        .apply { writeBytes(translated) }
                }
            }
            result.onSuccess {
                // Only a success uses up quota. The day is rewritten each time, so a count kept
                // from an earlier day restarts at 1.
                quota.edit().putString(KEY_DAY, today()).putInt(KEY_USED, used() + 1).apply()
                checkQuota()
                Toast.makeText(context, "翻译完成，已保存到 ${it.path}", Toast.LENGTH_LONG).show()
            }
            // Both outcomes return to Preview; errorMessage is set on failure and reset to null on
            // success.
            _uiState.update { s ->
                s.copy(pageState = DocPageState.Preview, errorMessage = result.exceptionOrNull()?.let { "文档翻译失败：${it.message}" })
            }
        }
    }

    fun reloadLanguages() {
        val (from, to) = LanguagePrefs.load(getApplication())
        _uiState.update { it.copy(fromLanguage = from, toLanguage = to) }
    }

    fun checkQuota() {
        // coerceAtLeast keeps remaining at 0 rather than negative if the stored count is above the
        // limit.
        val remaining = (DAILY_LIMIT - used()).coerceAtLeast(0)
        _uiState.update { it.copy(remainingCount = remaining, canUseToday = remaining > 0) }
    }

    fun clearError() = _uiState.update { it.copy(errorMessage = null) }

    /** Documents translated today; a count kept on another day no longer counts. */
    private fun used() = if (quota.getString(KEY_DAY, null) == today()) quota.getInt(KEY_USED, 0) else 0

    /**
     * A yyyy-MM-dd string in the device's time zone, so the quota starts again at local midnight.
     */
    private fun today() = LocalDate.now().toString()

    companion object {
        const val DAILY_LIMIT = 3
        private const val KEY_DAY = "day"
        private const val KEY_USED = "used"
    }
}
