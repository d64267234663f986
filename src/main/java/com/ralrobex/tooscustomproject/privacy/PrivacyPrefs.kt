/*
 * Wraps the SharedPreferences file named privacy; from is the only way to build one, and
 * putBoolean writes with apply, so the value is seen in memory at once and saved to disk later.
 */
package com.ralrobex.tooscustomproject.privacy

import android.content.Context
import android.content.SharedPreferences

/** The splash's consent flag, kept in the app's shared preferences. */
class PrivacyPrefs private constructor(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        fun from(context: Context) = PrivacyPrefs(context.getSharedPreferences("privacy", Context.MODE_PRIVATE))
    }
}
