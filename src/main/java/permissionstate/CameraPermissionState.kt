package permissionstate

import permission.PrefsStore

/** Whether the user refused the camera for the QR scan; kept through PrefsStore, so it needs its initialize. */
object CameraPermissionState {
    private const val DENIED = "camera_denied"
    private var denied = false

    fun load() {
        denied = PrefsStore.sharedPrefs().getBoolean(DENIED, false)
    }

    fun isDenied() = denied

    fun setGranted(granted: Boolean) = setDenied(!granted)

    fun setDenied(denied: Boolean) {
        this.denied = denied
        PrefsStore.sharedPrefs().edit().putBoolean(DENIED, denied).apply()
    }
}
