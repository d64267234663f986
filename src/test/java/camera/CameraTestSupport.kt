package camera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import testsupport.idleUntil
import testsupport.picture

/** Has the stand-in camera see a picture of one colour. */
fun cameraSees(rgb: Int) {
    System.setProperty("camera.image", picture(rgb).path)
}

/** Waits for this activity to start one of the given type, passing over others (such as permission requests). */
fun Activity.started(type: Class<out Activity>): Intent {
    var found: Intent? = null
    idleUntil {
        found = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
        found != null
    }
    return found!!
}

/** Answers the activity's pending runtime permission request as the user would in the system dialog, whose start it takes. */
fun answerPermissionRequest(activity: Activity, grant: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission
    check(shadowOf(activity).nextStartedActivity.action == "android.content.pm.action.REQUEST_PERMISSIONS")
    if (grant) shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    shadowOf(Looper.getMainLooper()).idle()
}
