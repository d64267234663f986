package testsupport

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import com.ralrobex.tooscustomproject.ServerSettings
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A PNG picture of one colour, for the stand-in camera (camera.image) and the gallery. */
fun picture(rgb: Int, width: Int = 48, height: Int = 32): File {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
    return File.createTempFile("picture", ".png").also { ImageIO.write(image, "png", it) }
}

/** Starts the stand-in server and points the app at it. */
fun startServer(): HttpServer = StubServer.start(0).also { ServerSettings.baseUrl = "http://localhost:${it.address.port}" }

/** The camera screens' shutter: the one clickable without text or description. */
val shutter = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

/** Nodes on [activity]'s screen only: the screens it was opened from stay composed here. */
infix fun SemanticsMatcher.on(activity: Activity) =
    this and SemanticsMatcher("on $activity") { (it.root as? ViewRootForTest)?.view?.context == activity }

/**
 * Idles until [done] holds, while the server answers on its own threads: the main looper, or with
 * [idle] a Compose test's waitForIdle, which also runs its frames.
 */
fun idleUntil(idle: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(20)
    }
}
