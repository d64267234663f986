/*
 * Shows a full-screen weather page in Jetpack Compose, reading three state flows from
 * WeatherStateHolder: one day's entry, a full report and a city name. onCreate sets the content
 * once, and the showDays flag picks between the main page and showScreen; the heading click sets
 * the flag and back or the close callback clears it. The main page stacks a top bar, a
 * current-conditions card, a sunrise/sunset card and a horizontal forecast row, each using fixed
 * placeholder values until data arrives. onResume asks the state holder to refresh, so data is
 * reloaded each time the activity comes to the front.
 */
package com.base.weatherlib.weather

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.base.weatherlib.http.WlIconMapper
import com.base.weatherlib.http.WlWeatherBeanInfo
import statusbar.Navigation
import weatherres.R
import weatherstate.WeatherStateHolder

class WlWeatherActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same holder instance survives configuration changes
     * while the activity's own fields do not.
     */
    private val viewModel: WeatherStateHolder by viewModels()
    /**
     * Compose snapshot state, so writing it from a click or back handler recomposes the setContent
     * lambda and swaps the whole screen; as a plain field it resets to false when the activity is
     * recreated.
     */
    private var showDays by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the status bar styling is in place before the first frame is
        // composed.
        Navigation.with(this).statusBarDarkFont(true).init()
        setContent {
            // The branch is re-evaluated on every recomposition that reads showDays, so toggling
            // the flag is the only navigation between the two screens.
            if (showDays) {
                // Registered only while the secondary screen is composed, so back closes it and
                // returns to the main page; on the main page back keeps its default behaviour of
                // finishing the activity.
                BackHandler { showDays = false }
                showScreen(viewModel) { showDays = false }
            } else WlWeatherScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first one right after onCreate, so the flows are
        // reloaded whenever the user comes back to this activity.
        viewModel.refresh()
    }

    @Composable
    private fun WlWeatherScreen() {
        // collectAsState turns each flow into state; any new emission recomposes only the parts
        // that read that value.
        val weather7dData by viewModel.todayWeather.collectAsState()
        val sevenDayReport by viewModel.weatherInfo.collectAsState()
        val cityName by viewModel.cityName.collectAsState()

        // Only the top inset of the scaffold padding is applied, so the scrolling column starts
        // below the bar and extends to the bottom edge.
        Scaffold(
            topBar = { TopBar(cityName) },
            containerColor = Color.Black
        ) { paddingValues ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .verticalScroll(rememberScrollState())
            ) {
                // Fixed spacers set the vertical rhythm; the cards get the single-day entry while
                // the forecast row gets the whole report.
                Spacer(Modifier.height(20.dp))
                MainWeatherCard(weather7dData)
                Spacer(Modifier.height(20.dp))
                SunriseSunsetCard(weather7dData)
                Spacer(Modifier.height(37.dp))
                SevenDayReport(sevenDayReport)
                Spacer(Modifier.height(60.dp))
            }
        }
    }

    /**
     * The back arrow finishes the activity directly, and the centred title opens city selection
     * through the state holder.
     */
    @Composable
    private fun TopBar(cityName: String) {
        Box(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(50.dp)
                .background(Color.Black)
        ) {
            // Ripple is turned off by passing a null indication; because the 12dp padding comes
            // after clickable, the touch area is the 20dp icon plus 12dp on each side, 44dp
            // square, while the 18dp start margin stays outside it.
            Box(
                Modifier
                    .padding(start = 18.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { finish() }
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
            // An empty city name shows a fixed default name, and tapping the title hands this
            // activity to selectCity.
            Text(
                text = cityName.ifEmpty { "北京市" },
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable { viewModel.selectCity(this@WlWeatherActivity) },
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 30.sp
            )
        }
    }

    /**
     * Draws the main card over a cropped background image: weather icon, large temperature,
     * description and range, then a row of three metrics.
     */
    @Composable
    private fun MainWeatherCard(weather7DData: WlWeatherBeanInfo.Weather7D?) {
        // The safe call plus elvis means each placeholder is used both when no entry has arrived
        // and when that one field is null.
        val tempMax = weather7DData?.tempMax ?: "26"
        val textDay = weather7DData?.textDay ?: "晴"
        val tempMin = weather7DData?.tempMin ?: "15"
        // Reads the same field as tempMax but with a different placeholder, so with data both show
        // one value, and without data the card shows "26°" next to "15°C ~ 28°C".
        val tempMax2 = weather7DData?.tempMax ?: "28"
        val windSpeedDay = weather7DData?.windSpeedDay ?: "25"
        val pressure = weather7DData?.pressure ?: "1000"
        val humidity = weather7DData?.humidity ?: "0.0"
        // Padding comes after the fixed 356dp height, so the background image matches the inset
        // area, screen width minus 40dp by 356dp.
        Box(
            Modifier
                .fillMaxWidth()
                .height(356.dp)
                .padding(horizontal = 20.dp)
        ) {
            AsyncImage(
                model = R.drawable.wl_bg_weather_card,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            Column(Modifier.align(Alignment.Center)) {
                // The icon uses the raw textDay, which may be null, not the "晴" text fallback. So
                // before data arrives, the icon is whatever iconRes returns for null.
                AsyncImage(
                    model = WlIconMapper.iconRes(weather7DData?.textDay),
                    contentDescription = null,
                    modifier = Modifier
                        .width(198.dp)
                        .height(155.dp)
                        .align(Alignment.CenterHorizontally)
                )
                Spacer(Modifier.height(6.dp))
                // A 168dp row with SpaceBetween pins the large temperature to the left and the
                // description column to the right.
                Row(
                    Modifier
                        .width(168.dp)
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "${tempMax}°",
                        color = Color.White,
                        fontSize = 60.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 84.sp
                    )
                    Column(Modifier.padding(start = 20.dp, top = 22.dp)) {
                        Text(
                            text = textDay,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp
                        )
                        // With the placeholders this reads "15°C ~ 28°C"; units are appended
                        // directly to the raw strings.
                        Text(
                            text = "$tempMin°C ~ $tempMax2°C",
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .fillMaxWidth(),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.sp
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Each metric value is the raw string plus a unit suffix, for example a wind value
                // of "25" shows as "25km/h".
                Row(
                    Modifier
                        .padding(horizontal = 50.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    WeatherMetric(
                        R.drawable.wl_ic_wind,
                        "${windSpeedDay}km/h",
                        "风速"
                    )
                    WeatherMetric(
                        R.drawable.wl_ic_pressure,
                        "${pressure}hPa",
                        "气压"
                    )
                    WeatherMetric(
                        R.drawable.wl_ic_humidity,
                        "$humidity%",
                        "湿度"
                    )
                }
            }
        }
    }

    /**
     * The heading is the entry point to the secondary screen: tapping it sets showDays, which
     * replaces the whole content composed in onCreate.
     */
    @Composable
    private fun SevenDayReport(sevenDayReport: WlWeatherBeanInfo?) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                text = "15日天气预报",
                modifier = Modifier.align(Alignment.CenterHorizontally).clickable { showDays = true },
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 25.sp
            )
            Spacer(Modifier.height(30.dp))
            SevenDayWeatherData(sevenDayReport)
        }
    }

    /**
     * Converts the report into display items via sevenDayForecast and lays them out as fixed-width
     * 72dp cards in a horizontal list.
     */
    @Composable
    private fun SevenDayWeatherData(sevenDayReport: WlWeatherBeanInfo?) {
        // ifEmpty is inline, so this return leaves the composable; with no items nothing is drawn
        // under the heading, not even an empty row.
        val items7d = viewModel.sevenDayForecast(sevenDayReport)
            .ifEmpty { return }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are keyed by id so scroll position and item state follow the data on refresh;
            // Compose rejects duplicate keys, so ids must be unique within the list.
            items(items7d, key = { forecast -> forecast.id }) { item ->
                Column(
                    modifier = Modifier
                        .width(72.dp)
                        .background(Color(0xFF171717), shape = RoundedCornerShape(12.dp))
                        .padding(horizontal = 8.dp, vertical = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = item.dayLabel,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = item.date,
                        color = Color(0xFF8B8B8B),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 15.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(14.dp))
                    // The icon carries a description made of the date and the weather text, as in
                    // "date text", for accessibility services.
                    AsyncImage(
                        model = item.icon,
                        contentDescription = item.date + " " + item.weatherText,
                        modifier = Modifier.size(30.dp, 29.dp),
                    )
                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = item.tempMax + "°C",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = item.tempMin + "°C",
                        color = Color(0xFF9E9E9E),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 18.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = item.weatherText,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }

    /**
     * Shows sunrise and sunset times either side of a bar whose filled length is the day's
     * progress between them.
     */
    @Composable
    private fun SunriseSunsetCard(weather7DData: WlWeatherBeanInfo.Weather7D?) {
        // Placeholder times are used when the entry or the field is null; they only affect the
        // labels, since the progress bar reads the raw fields.
        val sunRiseTime = weather7DData?.sunrise ?: "06:16"
        val sunSetTime = weather7DData?.sunset ?: "18:26"
        Box(
            Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
        ) {
            // matchParentSize lets the background follow the Box's measured content size without
            // adding to it, so the card is as tall as its padded column.
            AsyncImage(
                model = R.drawable.wl_bg_sun_card,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            // Sunrise reads icon then time and sunset reads time then icon, giving a mirrored pair
            // at the two ends of the row.
            Column(Modifier.padding(18.dp)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AsyncImage(
                            model = R.drawable.wl_ic_sunrise,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Text(
                            text = sunRiseTime,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = sunSetTime,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp
                        )
                        AsyncImage(
                            model = R.drawable.wl_ic_sunset,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
                Spacer(Modifier.height(13.dp))
                // Progress bar of the day between sunrise and sunset
                Box(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .height(4.dp)
                        .background(Color(0xFFE3E3E3), shape = RoundedCornerShape(2.dp))
                ) {
                    // The fraction is clamped to 0..1 before sizing, so a value of 0.5 fills half
                    // the track, anything below 0 leaves it empty and anything above 1 fills it
                    // fully.
                    Box(
                        Modifier
                            .fillMaxWidth(
                                viewModel.sunProgress(weather7DData?.sunrise, weather7DData?.sunset)
                                    .coerceIn(0f, 1f)
                            )
                            .height(4.dp)
                            .background(Color(0xFF1BCACD), shape = RoundedCornerShape(2.dp))
                    )
                }
            }
        }
    }

    /**
     * Shared by the three metrics in MainWeatherCard: a 16dp icon, the value in white and a
     * smaller grey label under it.
     */
    @Composable
    private fun WeatherMetric(iconRes: Int, value: String, label: String) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(
                model = iconRes,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = value,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp
            )
            Text(
                text = label,
                modifier = Modifier.padding(top = 2.dp),
                color = Color(0xFF8B8B8B),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 14.sp
            )
        }
    }
}
