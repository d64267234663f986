/*
 * Drives the app's tools tab through three cities in turn. For each city it checks that the tab
 * shows the city and today's low–high range, and that the weather screen shows today's range,
 * sunrise, sunset and a fifteenth day. It then picks the next city through the search picker. The
 * expected values come from WlWeatherApi.forecast itself, against the server started for the test.
 */
package com.base.weatherlib.weather

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import com.base.weatherlib.http.WlWeatherApi
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import dateutil.DateFormatter
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.back
import testsupport.close
import testsupport.open
import testsupport.startApp
import testsupport.startServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WeatherJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = startServer()

    private lateinit var menu: ScanMenuActivity

    @After
    fun stop() {
        server.stop(0)
        close(menu)
    }

    /**
     * True when at least one node carries the text, so both presence and absence can be waited on
     * without a failing assertion.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun search(query: String, until: () -> Boolean) {
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        // Polls the condition for up to 10 s rather than asserting once right after the edit.
        compose.waitUntil(10_000, until)
    }

    @Test
    fun toolsTabShowsTheCityAndTodaysRangeAndTheForecastFollowsEachPickedCity() {
        menu = startApp(3)
        for ((city, next) in listOf("北京市" to "广州市", "广州市" to "杭州市", "杭州市" to null)) {
            // Started again, the app shows the picked city and follows the next pick too.
            if (city == "广州市") {
                close(menu)
                menu = startApp(3)
            }
            // Today's date and 15 days match the request WeatherStateHolder makes, so days[0] is
            // today and days[14] is the last card.
            val days = WlWeatherApi.forecast(city, LocalDate.now().toString(), 15).daily
            val range = "${days[0].tempMin}°-${days[0].tempMax}°"
            compose.waitUntil(10_000) { shown(city) && shown(range) }
            compose.onNodeWithText(range).performClick()
            val weather = open(menu, WlWeatherActivity::class.java)
            compose.waitUntil(10_000) { shown("${days[0].tempMin}°C ~ ${days[0].tempMax}°C") }
            compose.onNodeWithText(days[0].sunrise).assertExists()
            compose.onNodeWithText(days[0].sunset).assertExists()
            // Index 14 is the last of 15 entries; scrolling there brings the last card on screen
            // before its description is checked.
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(14)
            compose.onNodeWithContentDescription("${DateFormatter.monthDay(days[14].fxDate)} ${days[14].textDay}").assertExists()
            compose.onNodeWithText("15日天气预报").performScrollTo().performClick()
            compose.onNodeWithText("15天预报").assertExists()
            compose.onNodeWithContentDescription("返回").performClick()
            compose.onNodeWithContentDescription("返回").performClick()
            back(weather, menu)
            if (next == null) break
            compose.onNodeWithText(city).performClick()
            val picker = open(menu, WlAddCityActivity::class.java)
            // These three searches check that the filter narrows and widens: the first query
            // matches both cities, the second hides both, and the first again brings back the next
            // city.
            search("州") { shown("广州市") && shown("杭州市") }
            search("纽约") { !shown("广州市") && !shown("杭州市") }
            search("州") { shown(next) }
            compose.onNodeWithText(next).performClick()
            back(picker, menu)
        }
    }
}
