package com.base.weatherlib.http

import weatherres.R

/** The icon of a weather condition text such as 晴, 多云, 阴, 小雨, 雷阵雨, 小雪 or 雾. */
object WlIconMapper {
    fun iconRes(text: String?): Int = when {
        text == null -> R.drawable.wl_ic_sunny
        "雪" in text -> R.drawable.wl_ic_snow
        "雨" in text -> R.drawable.wl_ic_rain
        listOf("雾", "霾", "沙", "尘").any { it in text } -> R.drawable.wl_ic_fog
        "阴" in text -> R.drawable.wl_ic_overcast
        "云" in text -> R.drawable.wl_ic_cloudy
        else -> R.drawable.wl_ic_sunny
    }
}
