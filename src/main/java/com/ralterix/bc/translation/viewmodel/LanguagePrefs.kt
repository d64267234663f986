package com.ralterix.bc.translation.viewmodel

import android.content.Context

/**
 * The translation language pair the user picked in the language picker, kept on the device.
 * Every screen that shows the pair reads it back here (reloadLanguages).
 */
object LanguagePrefs {
    const val DEFAULT_FROM = "中文"
    const val DEFAULT_TO = "英语"
    private const val FILE = "translation_languages"

    fun load(context: Context): Pair<String, String> {
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return (prefs.getString("from", null) ?: DEFAULT_FROM) to (prefs.getString("to", null) ?: DEFAULT_TO)
    }

    fun save(context: Context, from: String, to: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("from", from).putString("to", to).apply()
    }
}
