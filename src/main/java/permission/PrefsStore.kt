/*
 * Backs a Boolean delegated property with the pic_tools preferences file, reading it on every get
 * and writing on every set. initialize must run before the first access, or sharedPrefs throws.
 * Using the application context keeps no activity alive.
 */
package permission

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A Boolean property kept in the picture tools' shared preferences under key; initialize first. */
class PrefsStore(private val key: String, private val default: Boolean) : ReadWriteProperty<Any?, Boolean> {
    /**
     * default is returned only while key is absent from the file.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>) = sharedPrefs().getBoolean(key, default)

    /**
     * apply returns at once and writes to disk later; reads made in the meantime already see the
     * new value.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
        sharedPrefs().edit().putBoolean(key, value).apply()

    companion object {
        private var prefs: SharedPreferences? = null

        fun initialize(context: Context) {
            prefs = context.applicationContext.getSharedPreferences("pic_tools", Context.MODE_PRIVATE)
        }

        fun sharedPrefs() = prefs!!
    }
}
