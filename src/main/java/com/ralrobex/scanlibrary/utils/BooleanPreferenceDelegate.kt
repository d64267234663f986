package com.ralrobex.scanlibrary.utils

import android.content.Context
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean kept in the app's SharedPreferences under [key]. Until [init] names the app's context, the
 * owner's own context is used (a Fragment's or a Context's), so it works before init is called.
 */
class BooleanPreferenceDelegate(private val key: String, private val default: Boolean) : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = prefs(thisRef).getBoolean(key, default)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = prefs(thisRef).edit().putBoolean(key, value).apply()

    companion object {
        private var appContext: Context? = null

        fun init(context: Context) {
            appContext = context.applicationContext
        }

        private fun prefs(owner: Any) = (appContext ?: (owner as? Fragment)?.requireContext() ?: owner as Context)
            .getSharedPreferences("scanlibrary_prefs", Context.MODE_PRIVATE)
    }
}
