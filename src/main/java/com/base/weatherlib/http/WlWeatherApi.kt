package com.base.weatherlib.http

import com.ralrobex.tooscustomproject.ServerHttp
import org.json.JSONObject
import java.net.URLEncoder

/** Client of the weather server: a city's forecast for a range of days, and the city search. */
object WlWeatherApi {
    /** The forecast of [city] for [days] days from [start] (yyyy-MM-dd). */
    fun forecast(city: String, start: String, days: Int): WlWeatherBeanInfo {
        val daily = JSONObject(ServerHttp.get("/weather/forecast?city=${encode(city)}&start=$start&days=$days")).getJSONArray("daily")
        return WlWeatherBeanInfo((0 until daily.length()).map { i ->
            daily.getJSONObject(i).run {
                WlWeatherBeanInfo.Weather7D(
                    getString("fxDate"), getString("textDay"), getString("tempMax"), getString("tempMin"),
                    getString("windSpeedDay"), getString("pressure"), getString("humidity"), getString("sunrise"), getString("sunset")
                )
            }
        })
    }

    /** Names of the cities whose name or province contains [query]. */
    fun searchCity(query: String): List<String> {
        val cities = JSONObject(ServerHttp.get("/weather/city?q=${encode(query)}")).getJSONArray("cities")
        return (0 until cities.length()).map { cities.getString(it) }
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8")
}
