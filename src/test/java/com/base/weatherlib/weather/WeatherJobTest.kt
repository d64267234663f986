package com.base.weatherlib.weather

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.base.weatherlib.http.WlWeatherBeanInfo
import com.ralrobex.tooscustomproject.ServerSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import weatherstate.WeatherStateHolder

@RunWith(RobolectricTestRunner::class)
class WeatherJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun detailScreenShowsTheForecastOfThePickedCity() {
        val server = StubServer.start(0)
        ServerSettings.baseUrl = "http://localhost:${server.address.port}"
        val weather = ActivityScenario.launch(WlWeatherActivity::class.java)
        fun today(): WlWeatherBeanInfo.Weather7D? {
            var day: WlWeatherBeanInfo.Weather7D? = null
            weather.onActivity { day = ViewModelProvider(it)[WeatherStateHolder::class.java].todayWeather.value }
            return day
        }
        compose.waitUntil(20_000) { today() != null && shown("今天") }
        val beijing = today()!!
        compose.onNodeWithText("北京市").assertExists()
        compose.onNodeWithText(beijing.sunrise).assertExists()
        compose.onNodeWithText("${beijing.tempMin}°C ~ ${beijing.tempMax}°C").assertExists()

        compose.onNodeWithText("15日天气预报").performScrollTo().performClick()
        compose.onNodeWithText("15天预报").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("15日天气预报").assertExists()

        compose.onNodeWithText("北京市").performClick()
        var picker: Intent? = null
        weather.onActivity { picker = shadowOf(it).nextStartedActivity }
        assertEquals(WlAddCityActivity::class.java.name, picker!!.component!!.className)
        val addCity = ActivityScenario.launch<WlAddCityActivity>(picker)
        compose.onNode(hasSetTextAction()).performTextReplacement("州")
        compose.waitUntil(10_000) { shown("广州市") && shown("杭州市") }
        compose.onNode(hasSetTextAction()).performTextReplacement("纽约")
        compose.waitUntil(10_000) { !shown("广州市") && !shown("杭州市") }
        compose.onNode(hasSetTextAction()).performTextReplacement("广州")
        compose.waitUntil(10_000) { shown("广州市") }
        compose.onNodeWithText("广州市").performClick()
        addCity.onActivity { assertTrue(it.isFinishing) }
        addCity.close()

        weather.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(10_000) { shown("广州市") && today() != beijing }
        assertNotEquals(beijing.sunrise + beijing.sunset, today()!!.sunrise + today()!!.sunset)
        compose.onNodeWithText(today()!!.sunset).assertExists()
        server.stop(0)
    }
}
