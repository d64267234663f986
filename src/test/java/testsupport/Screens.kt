package testsupport

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector

/** [follow], with [from] going to the background, as it does when a screen opens over it. */
fun <T : Activity> open(from: Activity, cls: Class<T>): T = follow(from, cls).also {
    reflector(ActivityReflector::class.java, from).run { performPause(); performStop(true, "open") }
}

/** Closes [screen] as the system does once it has finished or its task goes. */
fun close(screen: Activity) = reflector(ActivityReflector::class.java, screen).run { performPause(); performStop(true, "close"); performDestroy() }

/** Once [screen] has finished itself, it is closed and [under] comes to the front again. */
fun back(screen: Activity, under: Activity) {
    assertTrue(screen.isFinishing)
    close(screen)
    reflector(ActivityReflector::class.java, under).performResume(false, "back")
    shadowOf(Looper.getMainLooper()).idle()
}
