/*
 * Checks WeatherStateHolder's sun progress and seven-day cards, and DateFormatter's labels, with
 * fixed times and dates. Robolectric supplies the application context the holder is built with.
 */
package weatherstate

import androidx.test.core.app.ApplicationProvider
import com.base.weatherlib.http.WlWeatherBeanInfo
import dateutil.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherStateHolderTest {
    private val holder = WeatherStateHolder(ApplicationProvider.getApplicationContext())

    @Test
    fun sunProgressRunsFromSunriseToSunset() {
        // Progress is the share of the sunrise-to-sunset span that has passed. 12:00 in
        // 06:00–18:00 gives 360/720 = 0.5, and 09:30 in 06:30–18:30 gives 180/720 = 0.25, with a
        // one-digit hour accepted.
        assertEquals(0.5f, holder.sunProgress("06:00", "18:00", 12 * 60), 1e-6f)
        assertEquals(0.25f, holder.sunProgress("6:30", "18:30", 9 * 60 + 30), 1e-6f)
        // The value is not clamped: before sunrise it is below 0 and after sunset above 1.
        assertTrue(holder.sunProgress("06:00", "18:00", 5 * 60) < 0f)
        assertTrue(holder.sunProgress("06:00", "18:00", 20 * 60) > 1f)
    }

    @Test
    fun sunProgressIsZeroWithoutTwoReadableTimes() {
        assertEquals(0f, holder.sunProgress(null, "18:00", 600))
        assertEquals(0f, holder.sunProgress("06:00", null, 600))
        assertEquals(0f, holder.sunProgress("六点", "18:00", 600))
        // A sunset earlier than sunrise also gives 0.
        assertEquals(0f, holder.sunProgress("18:00", "06:00", 600))
    }

    @Test
    fun dateLabelsFollowThePositionAndTheDate() {
        // Index 0 and 1 give 今天 and 明天, and index 2 gives MM/dd.
        assertEquals(listOf("今天", "明天", "01/02"), listOf("2025-12-31", "2026-01-01", "2026-01-02").mapIndexed(DateFormatter::format))
        val days = listOf("2025-03-07", "2025-03-08", "2025-03-09").map { WlWeatherBeanInfo.Weather7D(it, "小雨", "9", "3", "10", "1010", "80", "06:30", "18:10") }
        val cards = holder.sevenDayForecast(WlWeatherBeanInfo(days))
        // Days after the first are named by weekday: 2025-03-08 and 2025-03-09 are a Saturday and
        // a Sunday.
        assertEquals(listOf("今天", "周六", "周日"), cards.map { it.dayLabel })
        assertEquals(listOf("03/07", "03/08", "03/09"), cards.map { it.date })
    }
}
