/*
 * Builds the Compose screen for the daily forecast list from a WeatherStateHolder. drawScreen
 * collects the holder's weatherInfo and cityName as Compose state, so a new emission from either
 * recomposes the page. It draws the top bar with the city name, a fixed heading, and one row per
 * entry of the daily list. Each row is laid out by drawDailyItem from its list index and Weather7D
 * entry. The public show* functions only forward to the private draw* functions, and drawScreen
 * itself goes through those public wrappers.
 */
package com.base.weatherlib.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.base.weatherlib.http.WlIconMapper
import com.base.weatherlib.http.WlWeatherBeanInfo
import dateutil.DateFormatter
import weatherstate.WeatherStateHolder

/**
 * 15 天天气预报 Compose 页面
 *
 * 特点：
 * - 页面渐变背景，顶部栏避开状态栏
 * - 自定义顶部栏（回退图标 + 居中城市名）
 * - 每行布局：日期、天气图标、天气文字、最低/最高温度
 * - 除最后一行外，每行下方有一条半透明分割线
 */

// ══════════════════════ 顶部栏 ══════════════════════


@Composable
private fun drawTopBar(title: String, onBack: () -> Unit) {
    // statusBarsPadding comes before height, so the bar's total height is the status bar inset
    // plus 50dp and its content always sits below the status bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(50.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // 返回按钮
        Box(
            modifier = Modifier
                .padding(start = 18.dp)
                .align(Alignment.CenterStart)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onBack)
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The padding after clickable enlarges the tap target to 20 + 2×12 = 44dp square
            // around this 20dp icon, and the null indication means a tap shows no ripple.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                modifier = Modifier.size(20.dp),
                tint = Color.Black
            )
        }

        // 城市名（为空时显示默认城市）
        Text(
            text = title.ifEmpty { "北京市" },
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 25.sp
        )
    }
}

// ══════════════════════ 单行天气项 ══════════════════════

@Composable
private fun drawDailyItem(index: Int, item: WlWeatherBeanInfo.Weather7D, isLast: Boolean) {
    // DateFormatter receives the row's list position as well as fxDate, and that index is the one
    // passed unchanged from itemsIndexed in drawScreen.
    val dateText = DateFormatter.format(index, item.fxDate)
    // The icon is looked up from the daytime text, and that same text is shown in the row and used
    // as the icon's content description.
    val iconRes = WlIconMapper.iconRes(item.textDay)

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The fixed widths to the left sum to 48 + 16 + 28 + 16 + 48 = 156dp, and every row has
        // the same 48dp height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 日期
            Text(
                text = dateText,
                modifier = Modifier.width(48.dp),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 20.sp
            )
            Spacer(modifier = Modifier.width(16.dp))

            // 天气图标
            AsyncImage(
                model = iconRes,
                contentDescription = item.textDay,
                modifier = Modifier.size(28.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.width(16.dp))

            // 天气文字（白天）
            Text(
                text = item.textDay,
                modifier = Modifier.width(48.dp),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 20.sp
            )

            // This weighted spacer takes all remaining row width, which pushes the temperature
            // range to the right edge. Because the left-hand widths are fixed, the temperature
            // columns line up across rows.
            Spacer(modifier = Modifier.weight(1f))

            // 温度区间
            Text(
                text = "${item.tempMin}° / ${item.tempMax}°",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.End,
                lineHeight = 20.sp
            )
        }

        // 分割线（最后一项无分割线）
        if (!isLast) {
            // The divider is a 1dp full-width bar of black at 30% alpha. Because it is skipped
            // when isLast is true, a list of 15 days draws 14 dividers.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.Black.copy(alpha = 0.3f))
            )
        }
    }
}

// ══════════════════════ 页面主体 ══════════════════════

@Composable
private fun drawScreen(stateHolder: WeatherStateHolder, onBack: () -> Unit) {
    // Reading .value in composition ties this screen to the flow, so it recomposes when new
    // weather info arrives.
    val weatherState = stateHolder.weatherInfo.collectAsState()
    val cityNameState = stateHolder.cityName.collectAsState()

    // 渐变背景
    val gradientBrush = Brush.verticalGradient(
        colors = listOf(
            Color(0xFF86C2EC),
            Color(0xFF86C2EC),
            Color(0xFF86C2EC)
        )
    )

    // The 10dp top padding is added before the top bar's own status bar padding, so the bar sits
    // 10dp lower than the inset alone would place it.
    Scaffold(
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(gradientBrush)
                .padding(top = 10.dp)
        ) {
            // 顶部栏
            showTopBar(cityNameState.value, onBack)

            // 标题
            Text(
                text = "15天预报",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            // 列表
            val dailyList = weatherState.value?.daily
            // A null weatherInfo, a null daily list or an empty one all fall through here, so the
            // page then shows only the top bar and heading, with no placeholder.
            if (!dailyList.isNullOrEmpty()) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp)
                ) {
                    // isLast is derived from the list size. For example, with 15 entries only
                    // index 14 is last and gets no divider.
                    itemsIndexed(dailyList) { index, item ->
                        val isLast = index == dailyList.size - 1
                        showDailyItem(index, item, isLast)
                    }
                }
            }
        }
    }

}

/**
 * Public entry point for the top bar that forwards its arguments unchanged to drawTopBar. An empty
 * title makes the bar show its default city name.
 */
@Composable
fun showTopBar(title: String, onBack: () -> Unit) = drawTopBar(title, onBack)

/**
 * Public entry point for one forecast row that forwards unchanged to drawDailyItem. The caller
 * decides isLast, which controls whether the divider is drawn.
 */
@Composable
fun showDailyItem(index: Int, item: WlWeatherBeanInfo.Weather7D, isLast: Boolean) = drawDailyItem(index, item, isLast)

/**
 * Public entry point for the whole page that forwards to drawScreen. The caller supplies the state
 * holder and the back action used by the top bar.
 */
@Composable
fun showScreen(stateHolder: WeatherStateHolder, onBack: () -> Unit) = drawScreen(stateHolder, onBack)
