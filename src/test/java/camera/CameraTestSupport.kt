package camera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes a PNG for the stand-in camera to see (a coloured picture with a dark band) and points camera.image at it. */
fun cameraSees(color: Int): File {
    val picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
    Canvas(picture).apply {
        drawColor(color)
        drawRect(0f, 60f, 120f, 75f, Paint().apply { this.color = Color.DKGRAY })
    }
    val file = File.createTempFile("camera", ".png")
    file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    System.setProperty("camera.image", file.path)
    return file
}

/** Waits for this activity to start one of the given type, passing over others (such as permission requests). */
fun Activity.started(type: Class<out Activity>): Intent {
    var found: Intent? = null
    waitUntil {
        found = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
        found != null
    }
    return found!!
}

/** Runs the main looper (and waits for background work) until condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Answers the activity's pending runtime permission request as the user would in the system dialog. */
fun answerPermissionRequest(activity: Activity, grant: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission
    if (grant) shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    shadowOf(Looper.getMainLooper()).idle()
}
