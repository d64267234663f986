/*
 * Tests OcrTranslationViewModel under Robolectric against the local server started before each
 * test. It feeds the model one-colour pictures, or a file that is no picture, as file URIs, and
 * checks the UI state once loading has ended.
 */
package com.ralterix.bc.translation.viewmodel

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil
import testsupport.picture
import testsupport.startServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OcrTranslationViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * Starts a translation and checks that the state turns to loading at once. It then idles the
     * main looper until loading ends and returns the settled state; idleUntil gives up after 10 s.
     */
    private fun OcrTranslationViewModel.translate(file: File): OcrTranslationUiState {
        translateImageFromUri(app, Uri.fromFile(file))
        assertTrue(uiState.value.isLoading)
        idleUntil { !uiState.value.isLoading }
        return uiState.value
    }

    @Test
    fun translatesBetweenThePairPickedLast() {
        val model = OcrTranslationViewModel(app)
        // The pair is saved before reloadLanguages so the model reads it. The expected translation
        // is the original text prefixed with that pair, [英语→日语].
        LanguagePrefs.save(app, "英语", "日语")
        model.reloadLanguages()
        val result = model.translate(picture(0xF0DC28)).translationResult!!
        assertEquals("图片 48×32 像素\n主要颜色：黄色 100%", result.originalText)
        assertEquals("[英语→日语] " + result.originalText, result.translatedText)
    }

    @Test
    fun aFileThatIsNoPictureEndsInAnError() {
        val state = OcrTranslationViewModel(app).translate(File.createTempFile("note", ".txt").apply { writeText("no picture") })
        assertNull(state.translationResult)
        assertTrue(state.errorMessage!!.startsWith("翻译失败"))
    }
}
