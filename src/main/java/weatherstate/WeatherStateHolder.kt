/*
 * Holds the weather screen's state as StateFlows: the city read from private preferences, the full
 * forecast reply and its first day. refresh() publishes the city at once, then fetches a 15-day
 * forecast from today on the IO dispatcher. It publishes that forecast only if the city has not
 * changed in the meantime. sevenDayForecast() and sunProgress() are pure helpers that turn a reply
 * into cards and sunrise and sunset times into a fraction, and storeCity() writes the pick that
 * the next refresh() reads.
 */
package weatherstate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.base.weatherlib.http.WlIconMapper
import com.base.weatherlib.http.WlWeatherApi
import com.base.weatherlib.http.WlWeatherBeanInfo
import com.base.weatherlib.weather.WlAddCityActivity
import dateutil.DateFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The weather of the stored city (北京市 until one is picked): today's forecast and the next 15 days. */
class WeatherStateHolder(application: Application) : AndroidViewModel(application) {
    private val _cityName = MutableStateFlow("")
    private val _weatherInfo = MutableStateFlow<WlWeatherBeanInfo?>(null)
    private val _todayWeather = MutableStateFlow<WlWeatherBeanInfo.Weather7D?>(null)
    val cityName: StateFlow<String> = _cityName.asStateFlow()
    val weatherInfo: StateFlow<WlWeatherBeanInfo?> = _weatherInfo.asStateFlow()
    val todayWeather: StateFlow<WlWeatherBeanInfo.Weather7D?> = _todayWeather.asStateFlow()

    /** One day's card of the forecast row. */
    data class DayForecast(
        val id: String,
        val dayLabel: String,
        val date: String,
        val icon: Int,
        val weatherText: String,
        val tempMax: String,
        val tempMin: String
    )

    fun refresh() {
        val city = storedCity(getApplication())
        _cityName.value = city
        viewModelScope.launch {
            // Locale.US keeps the date in ASCII digits, whatever the device locale.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val info = try {
                withContext(Dispatchers.IO) { WlWeatherApi.forecast(city, today, 15) }
            } catch (e: Exception) {
                Log.w("WeatherStateHolder", "forecast of $city failed", e)
                // A failed fetch only logs and leaves the previous forecast in place.
                return@launch
            }
            // Drops a reply for a city that a later refresh() has replaced, so a slower, older
            // request cannot overwrite a newer one.
            if (_cityName.value != city) return@launch
            _weatherInfo.value = info
            _todayWeather.value = info.daily.firstOrNull()
        }
    }

    fun selectCity(activity: Activity) {
        activity.startActivity(Intent(activity, WlAddCityActivity::class.java).putExtra("isMulti", false))
    }

    /**
     * Each card's weekday label comes from its index and its date, so the order of daily matters.
     * A null reply gives an empty list.
     */
    fun sevenDayForecast(info: WlWeatherBeanInfo?): List<DayForecast> = info?.daily.orEmpty().mapIndexed { i, day ->
        DayForecast(
            day.fxDate, DateFormatter.weekday(i, day.fxDate), DateFormatter.monthDay(day.fxDate),
            WlIconMapper.iconRes(day.textDay), day.textDay, day.tempMax, day.tempMin
        )
    }

    /**
     * How far the day has gone from sunrise to sunset (HH:mm) at [now] (minutes after midnight):
     * below 0 before sunrise, above 1 after sunset, 0 when either time is missing or unreadable.
     */
    fun sunProgress(
        sunrise: String?,
        sunset: String?,
        now: Int = Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE) }
    ): Float {
        val rise = minutes(sunrise) ?: return 0f
        // A sunset that is not after sunrise also gives 0, which rules out dividing by zero.
        // Example: rise 06:00 (360), set 18:00 (1080) and now 12:00 (720) give (720 - 360) / 720 =
        // 0.5.
        val set = minutes(sunset)?.takeIf { it > rise } ?: return 0f
        return (now - rise).toFloat() / (set - rise)
    }

    /**
     * Matches the whole string with one or two hour digits and exactly two minute digits, so 6:05
     * gives 365 and 06:05:00 gives null.
     */
    private fun minutes(time: String?) = time?.let { Regex("(\\d{1,2}):(\\d{2})").matchEntire(it) }
        ?.destructured?.let { (h, m) -> h.toInt() * 60 + m.toInt() }

    companion object {
        private const val PREFS = "weather"
        private const val KEY_CITY = "city"

        private fun storedCity(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CITY, null) ?: "北京市"

        fun storeCity(context: Context, city: String) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CITY, city).apply()
    }
}
