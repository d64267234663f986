/*
 * Tests DiscernViewModel against the local server started before each test. A token is requested
 * first and then passed to the text recognizers, whose LiveData results are polled with idleUntil.
 * A token not obtained from the server must end in an error message and no results.
 */
package discern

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

@RunWith(RobolectricTestRunner::class)
class DiscernViewModelTest {
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    @Test
    fun textTypesReadEachPicturesText() {
        val model = DiscernViewModel()
        model.requestToken(DiscernConfig.clientId(), DiscernConfig.clientSecret())
        idleUntil { model.token().value != null }
        val token = model.token().value!!.access_token
        model.recognizeType5(token, picture(0xDC1E1E).path, 5)
        idleUntil { model.textResult().value != null }
        assertEquals("图片 48×32 像素\n主要颜色：红色 100%", model.textResult().value)
        model.recognizeType18(token, picture(0xFFFFFF, 20, 10).path, 18, DiscernConfig.type18Url(), "")
        // Waits for the second picture's text specifically, since textResult still holds the first
        // result until the new one arrives.
        idleUntil { model.textResult().value!!.startsWith("图片 20×10") }
        assertEquals("图片 20×10 像素\n主要颜色：白色 100%", model.textResult().value)
    }

    @Test
    fun anUnknownTokenIsReportedAsAnError() {
        val model = DiscernViewModel()
        // Uses a token that requestToken never returned; recognize must report failure instead of
        // results.
        model.recognize("expired", picture(0xDC1E1E).path, 1)
        idleUntil { model.errorMessage().value != null }
        assertTrue(model.errorMessage().value!!.startsWith("识别失败"))
        assertNull(model.recognitionResults().value)
    }
}
