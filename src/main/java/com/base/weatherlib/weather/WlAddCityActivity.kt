/*
 * Shows a search field with a list under it. Each change of the text runs a server search, and the
 * matches become the list. Tapping a match hands it to WeatherStateHolder.storeCity and closes the
 * screen. The back arrow closes without storing anything. The query and the list are Compose state
 * remembered across recompositions, and the search effect is keyed on the query.
 */
package com.base.weatherlib.weather

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.base.weatherlib.http.WlWeatherApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import weatherstate.WeatherStateHolder

/** City picker: a search lists the matching cities; picking one stores it for the weather screens and closes. */
class WlAddCityActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AddCityScreen() }
    }

    @Composable
    private fun AddCityScreen() {
        var query by remember { mutableStateOf("") }
        var cities by remember { mutableStateOf(emptyList<String>()) }
        // Each new query cancels the running search and starts another, so the result of a
        // superseded search is dropped and can't replace newer matches.
        LaunchedEffect(query) {
            // A blank query clears the list without asking the server.
            cities = if (query.isBlank()) emptyList() else try {
                // The search blocks, so it runs on the IO dispatcher, with surrounding spaces
                // trimmed.
                withContext(Dispatchers.IO) { WlWeatherApi.searchCity(query.trim()) }
            } catch (e: Exception) {
                Log.w("WlAddCityActivity", "city search failed", e)
                emptyList()
            }
        }
        Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding().padding(horizontal = 20.dp)) {
            Box(Modifier.fillMaxWidth().height(50.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.align(Alignment.CenterStart).clickable { finish() }.size(20.dp))
                Text("选择城市", Modifier.align(Alignment.Center), fontSize = 18.sp, fontWeight = FontWeight.Medium)
            }
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text("搜索城市") }, singleLine = true)
            LazyColumn(Modifier.fillMaxWidth()) {
                items(cities) { city ->
                    Text(city, Modifier.fillMaxWidth().clickable {
                        // The city is stored before finish, so the screen that reopens can read
                        // it.
                        WeatherStateHolder.storeCity(this@WlAddCityActivity, city)
                        finish()
                    }.padding(vertical = 14.dp), color = Color(0xFF333333), fontSize = 16.sp)
                }
            }
        }
    }
}
