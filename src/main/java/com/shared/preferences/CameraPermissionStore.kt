package com.shared.preferences

import android.content.Context
import com.ralrobex.scanlibrary.utils.BooleanPreferenceDelegate
import com.ralrobex.tooscustomproject.App

/** The recognition camera's stored answers to the camera permission: granted, and refused. */
object CameraPermissionStore {
    private const val GRANTED = "camera_permission_granted"
    private const val REFUSED = "camera_permission_refused"

    // The flags kept before this store, under the document scan's keys.
    private val legacyGranted by BooleanPreferenceDelegate("ISHASCAMERAPERMISS", false)
    private val legacyRefused by BooleanPreferenceDelegate("ISREFUSECAMERAPERMISS", false)

    private val prefs get() = App.instance!!.getSharedPreferences("camera_permission", Context.MODE_PRIVATE)

    /** Takes the legacy flags over once, while this store holds none of its own. */
    fun migrateLegacyCameraPermission() {
        if (prefs.contains(GRANTED) || prefs.contains(REFUSED)) return
        BooleanPreferenceDelegate.init(App.instance!!)
        prefs.edit().putBoolean(GRANTED, legacyGranted).putBoolean(REFUSED, legacyRefused).apply()
    }

    fun isCameraPermissionGranted() = prefs.getBoolean(GRANTED, false)

    fun isCameraPermissionRefused() = prefs.getBoolean(REFUSED, false)

    fun setCameraPermissionGranted(granted: Boolean) = prefs.edit().putBoolean(GRANTED, granted).apply()

    fun setCameraPermissionRefused(refused: Boolean) = prefs.edit().putBoolean(REFUSED, refused).apply()
}
