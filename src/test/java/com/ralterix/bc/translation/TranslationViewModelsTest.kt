/*
 * Checks the translation and essay correction view models against a StubServer.
 * ServerSettings.baseUrl is pointed at the server, which is then stopped to make it unreachable.
 * settle() runs main-looper work until the model is no longer busy, so results posted back are
 * applied before the assertions.
 */
package com.ralterix.bc.translation

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralrobex.tooscustomproject.ServerSettings
import com.ralterix.bc.translation.viewmodel.ArticleCorrectionViewModel
import com.ralterix.bc.translation.viewmodel.LanguagePrefs
import com.ralterix.bc.translation.viewmodel.TranslationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class TranslationViewModelsTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Idles the main looper while busy() holds, for at most 5 seconds; it does not fail on
     * timeout, so the assertions that follow show whether the work ended.
     */
    private fun settle(busy: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (busy() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun translationUsesTheStoredPairKeepsNewestFirstAndReportsAnUnreachableServer() {
        // Port 0 lets the system pick a free port, which is then read from the server's address.
        val server = StubServer.start(0)
        ServerSettings.baseUrl = "http://localhost:${server.address.port}"
        // Stored before the view model is built, so it translates 英语 to 中文, as the prefix in the
        // results shows.
        LanguagePrefs.save(app, "英语", "中文")
        val model = TranslationViewModel(app)
        listOf("one", "two").forEach { model.translate(it); settle { model.uiState.value.isLoading } }
        // The newest entry comes first: "two" before "one".
        assertEquals(listOf("[英语→中文] two", "[英语→中文] one"), model.uiState.value.translateHistory.map { it.translates() })
        server.stop(0)
        // With the server stopped, this request fails: the error starts with 翻译失败 and the history
        // keeps its 2 entries.
        model.translate("three")
        settle { model.uiState.value.isLoading }
        assertTrue(model.uiState.value.errorMessage!!.startsWith("翻译失败"))
        assertEquals(2, model.uiState.value.translateHistory.size)
    }

    @Test
    fun correctionReportsAnUnreachableServerAndKeepsNoResult() {
        val server = StubServer.start(0)
        ServerSettings.baseUrl = "http://localhost:${server.address.port}"
        // Stopped before any request, so correctArticle can only fail.
        server.stop(0)
        val model = ArticleCorrectionViewModel()
        model.correctArticle("It is fine.")
        settle { model.uiState.value.isLoading }
        assertFalse(model.uiState.value.isLoading)
        assertNull(model.uiState.value.correctionResult)
        assertTrue(model.uiState.value.errorMessage!!.startsWith("批改失败"))
    }
}
