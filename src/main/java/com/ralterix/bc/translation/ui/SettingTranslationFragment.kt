/*
 * Shows a scrollable Compose screen inside a fragment: a weather header, an app badge, a
 * two-by-two grid of picture tools and a list of settings entries, all drawn over a full-screen
 * background image. The weather data comes from a WeatherStateHolder whose city and today's
 * weather are collected as Compose state, so each update recomposes the header. Refresh is asked
 * for both when the screen first composes and on every onResume. Every tile and row only starts
 * another activity; the two policy rows go through policy(), which packs string extras into the
 * intent.
 */
package com.ralterix.bc.translation.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import coil.compose.AsyncImage
import com.base.weatherlib.http.WlIconMapper
import com.base.weatherlib.weather.WlAddCityActivity
import com.base.weatherlib.weather.WlWeatherActivity
import com.ralrobex.pic_toolslibrary.PictureLowPolyActivity
import com.ralrobex.pic_toolslibrary.PictureNineActivity
import com.ralrobex.pic_toolslibrary.PicturePixelActivity
import com.ralrobex.pic_toolslibrary.ToolsWaterMarkActivity
import com.valbelix.setting.AboutToolSetActivity
import com.valbelix.setting.FeedBackSettingActivity
import com.valbelix.setting.PolicyToolsSetActivity
import com.valbelix.setting.Setting4Activity
import com.ralterix.bc.translation.R
import weatherstate.WeatherStateHolder
import com.ralrobex.pic_toolslibrary.PolicyUrls

class SettingTranslationFragment : Fragment() {
    /**
     * Lazy so the provider is only touched after the fragment is attached, on first use in
     * onCreateView; scoping it to this fragment keeps the same holder across configuration
     * changes.
     */
    private val weatherViewModel by lazy { ViewModelProvider(this)[WeatherStateHolder::class.java] }
    /**
     * A bare ComposeView is returned instead of an inflated layout, so the whole UI lives in
     * MoreToolsScreen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { MoreToolsScreen(viewModel = weatherViewModel) }
        }

    /**
     * Refreshes on each resume, which covers coming back from the city picker or weather detail
     * screen; the LaunchedEffect below runs only once per composition and would not fire then.
     */
    override fun onResume() {
        super.onResume()
        weatherViewModel.refresh()
    }

    @Composable
    private fun MoreToolsScreen(viewModel: WeatherStateHolder) {
        // collectAsState turns the holder's streams into state, so a new city or weather value
        // recomposes only the readers of these delegates.
        val city by viewModel.cityName.collectAsState()
        val weather by viewModel.todayWeather.collectAsState()
        val scroll = rememberScrollState()
        LaunchedEffect(Unit) { viewModel.refresh() }
        // With tempMin 12 and tempMax 20 this yields "12°-20°"; while no weather is loaded the
        // fixed dash placeholder is shown instead.
        val temperature = weather?.run { "${tempMin}°-${tempMax}°" } ?: "--°--°"
        // Stays null when there is no weather yet, and WeatherHeader then leaves the icon out.
        val icon = weather?.run { WlIconMapper.iconRes(textDay) }

        // Box stacks children, so the cropped background image is drawn first and the scrolling
        // column sits on top of it.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            AsyncImage(R.drawable.ic_translate_header, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // statusBarsPadding comes before verticalScroll, so the inset stays fixed while the
            // content scrolls; the horizontal padding applies inside the scroll area.
            Column(
                modifier = Modifier.fillMaxSize().statusBarsPadding().verticalScroll(scroll).padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Clicking the city opens the city picker with isMulti set to false; clicking the
                // temperature opens the weather detail screen.
                WeatherHeader(
                    city = city, temperature = temperature, icon = icon,
                    onCityClick = { startActivity(Intent(requireContext(), WlAddCityActivity::class.java).putExtra("isMulti", false)) },
                    onWeatherClick = { startActivity(Intent(requireContext(), WlWeatherActivity::class.java)) }
                )
                // The spacer heights set the vertical rhythm of the page, adding up to 115 dp of
                // gaps between the sections.
                Spacer(Modifier.height(11.dp))
                AsyncImage(R.drawable.ic_app_icon, "应用图标", Modifier.size(80.dp).align(Alignment.CenterHorizontally), contentScale = ContentScale.Fit)
                Spacer(Modifier.height(13.dp))
                Text("语言翻译无障碍", color = Color(0xFF424242), fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
                Spacer(Modifier.height(29.dp))
                ToolGrid()
                Spacer(Modifier.height(30.dp))
                SettingsCard()
                Spacer(Modifier.height(32.dp))
            }
        }
    }

    @Composable
    private fun WeatherHeader(city: String, temperature: String, icon: Int?, onCityClick: () -> Unit, onWeatherClick: () -> Unit) {
        // The fixed 36 dp height keeps the header steady when text or icon change, and Center
        // arrangement puts the city and temperature groups side by side in the middle with no gap
        // between them.
        Row(Modifier.fillMaxWidth().height(36.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Each group has its own clickable, so the city and the weather respond to separate
            // taps.
            Row(Modifier.clickable(onClick = onCityClick), verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_city), "城市", Modifier.size(18.dp))
                Spacer(Modifier.width(3.dp))
                Text(city, color = Color(0xFF4B4B4B), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            Row(Modifier.clickable(onClick = onWeatherClick), verticalAlignment = Alignment.CenterVertically) {
                Text(temperature, color = Color(0xFF555555), fontSize = 14.sp)
                if (icon != null) AsyncImage(icon, "天气详情", Modifier.padding(start = 7.dp).size(25.dp), contentScale = ContentScale.Fit)
            }
        }
    }

    /**
     * Draws four tiles as two rows of two inside a translucent white rounded card; each tile
     * starts one picture tool activity.
     */
    @Composable
    private fun ToolGrid() {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = .9f)).padding(7.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) on both tiles splits the row width equally after the 7 dp gap, matching
            // the card's 7 dp inner padding and row spacer.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                ToolTile("马赛克", Color(0xFFC8E8F9), R.drawable.ic_pixel, Modifier.weight(1f)) { startActivity(Intent(requireActivity(), PicturePixelActivity::class.java)) }
                ToolTile("特效图", Color(0xFFE9FF84), R.drawable.ic_lowpoly, Modifier.weight(1f)) { startActivity(Intent(requireActivity(), PictureLowPolyActivity::class.java)) }
            }
            Spacer(Modifier.height(7.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                ToolTile("添加水印", Color(0xFFFFE5C5), R.drawable.ic_watermark, Modifier.weight(1f)) { startActivity(Intent(requireContext(), ToolsWaterMarkActivity::class.java)) }
                ToolTile("图片九宫格", Color(0xFFF6D9F2), R.drawable.ic_nine_grid, Modifier.weight(1f)) { startActivity(Intent(requireContext(), PictureNineActivity::class.java)) }
            }
        }
    }

    @Composable
    private fun ToolTile(title: String, color: Color, icon: Int, modifier: Modifier, onClick: () -> Unit) {
        // clip comes before background and clickable so both the fill and the press ripple keep
        // the rounded corners; padding comes last so the whole tile, padding included, takes taps.
        Row(
            modifier.height(59.dp).clip(RoundedCornerShape(8.dp)).background(color).clickable(onClick = onClick).padding(start = 12.dp, end = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) { Text(title, Modifier.weight(1f), color = Color(0xFF4B4B4B), fontSize = 14.sp, fontWeight = FontWeight.Medium); AsyncImage(icon, title, Modifier.size(39.dp), contentScale = ContentScale.Fit) }
    }

    @Composable
    private fun SettingsCard() {
        // Each Triple holds a title, an icon resource and a click action; list order is the order
        // the rows are drawn.
        val items = listOf(
            Triple("隐私协议", R.drawable.ic_privacy) { policy(PolicyToolsSetActivity.getTitleExtraKey() to "隐私协议", PolicyToolsSetActivity.getContentExtraKey() to PolicyUrls.getPrivacyUrl()) },
            Triple("用户协议", R.drawable.ic_user_agreement) { policy(PolicyToolsSetActivity.getTitleExtraKey() to "用户协议", PolicyToolsSetActivity.getContentExtraKey() to PolicyUrls.getUserAgreementUrl()) },
            Triple("关于我们", R.drawable.ic_about) { startActivity(Intent(requireContext(), AboutToolSetActivity::class.java)) },
            Triple("意见搜集/反馈", R.drawable.ic_feedback) { startActivity(Intent(requireContext(), FeedBackSettingActivity::class.java)) },
            Triple("设置", R.drawable.ic_setting) { startActivity(Intent(requireContext(), Setting4Activity::class.java)) }
        )
        // Padding is horizontal only, so the 55 dp rows fill the card's full height with no extra
        // top or bottom space.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = .94f)).padding(horizontal = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The Triple is destructured into title, icon and click for each row; the index is
            // kept only for the separator check.
            items.forEachIndexed { i, (title, icon, click) ->
                Row(Modifier.fillMaxWidth().height(55.dp).clickable(onClick = click), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(icon, title, Modifier.size(21.dp), contentScale = ContentScale.Fit); Spacer(Modifier.width(13.dp)); Text(title, Modifier.weight(1f), color = Color(0xFF515151), fontSize = 16.sp); AsyncImage(R.drawable.ic_arrow_right, null, Modifier.size(width = 8.dp, height = 16.dp), contentScale = ContentScale.Fit)
                }
                // thin separator between rows, none after the last one
                if (i < items.lastIndex) Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFEEEEEE)))
            }
        }
    }

    /**
     * Opens the policy screen with every pair put as a string extra; with no pairs the intent
     * carries no extras, and for a repeated key the later putExtra replaces the earlier value.
     */
    private fun policy(vararg extras: Pair<String, String>) {
        val intent = Intent(requireContext(), PolicyToolsSetActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }; startActivity(intent)
    }

    /** newInstance hands out a new fragment on each call, so a menu made again gets fresh tabs. */
    companion object { fun newInstance(): SettingTranslationFragment = SettingTranslationFragment() }
}
