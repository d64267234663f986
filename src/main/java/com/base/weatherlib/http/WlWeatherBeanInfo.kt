package com.base.weatherlib.http

/** The weather server's forecast: one [Weather7D] a day, today first. */
data class WlWeatherBeanInfo(val daily: List<Weather7D>) {
    /** One day's forecast as the server sends it: date yyyy-MM-dd, °C, km/h, hPa, %, HH:mm. */
    data class Weather7D(
        val fxDate: String,
        val textDay: String,
        val tempMax: String,
        val tempMin: String,
        val windSpeedDay: String,
        val pressure: String,
        val humidity: String,
        val sunrise: String,
        val sunset: String
    )
}
