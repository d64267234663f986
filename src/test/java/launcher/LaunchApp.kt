/*
 * Views are walked by texts, which switches to the Compose semantics tree wherever a
 * ViewRootForTest appears. Windows other than the activity are taken from WindowManagerGlobal's
 * private view list. Those windows are then drawn centred over the activity on one canvas of the
 * activity's size.
 */
package launcher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.ralrobex.tooscustomproject.ServerSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File

/**
 * The README's start command: starts the stand-in server, launches a launcher activity of the
 * manifest in Robolectric (the first one, or the one named by -Dlaunch.activity), prints the texts
 * of its first screen and writes a PNG screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val server = StubServer.start(0)
        ServerSettings.baseUrl = "http://localhost:${server.address.port}"
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // In the manifest's order, so that the app's own launcher comes first.
        val manifest = File("src/main/AndroidManifest.xml").readText()
        val launchers = context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName), 0
        ).map { it.activityInfo.name }.sortedBy { manifest.indexOf("\"$it\"") }
        val wanted = System.getProperty("launch.activity")?.takeIf { it.isNotBlank() }
        // A wanted name matches exactly or as the part after a dot, so Main matches a.b.Main.
        // first throws NoSuchElementException when no launcher matches.
        val name = wanted?.let { w -> launchers.first { it == w || it.endsWith(".$w") } } ?: launchers.first()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, name)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs work posted during setup so that the first screen is complete before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("Launched $name")
        // Every window on screen, the activity's first, then the dialogs over it.
        val root = activity.window.decorView
        @Suppress("UNCHECKED_CAST")
        val windows = listOf(root) + (android.view.WindowManagerGlobal::class.java.getDeclaredField("mViews")
            .apply { isAccessible = true }.get(android.view.WindowManagerGlobal.getInstance()) as List<View>).filter { it !== root }
        windows.forEach { w -> texts(w).forEach { println("  | $it") } }
        // Sized to the activity's decor view; coerceAtLeast(1) keeps createBitmap from failing on
        // a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { w ->
            canvas.save()
            if (w !== root) {
                // Each window over the activity first dims what is already drawn with black at
                // alpha 0x66 (about 40%). It is then centred, so a window larger than the activity
                // gets negative offsets and is cropped.
                canvas.drawColor(0x66000000)
                canvas.translate((root.width - w.width) / 2f, (root.height - w.height) / 2f)
            }
            w.draw(canvas)
            canvas.restore()
        }
        // Named by the simple class name, in target/screenshots under the working directory.
        val png = File("target/screenshots/${name.substringAfterLast('.')}.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
        server.stop(0)
    }

    /** Visible texts of the view tree and of any Compose content in it, in drawing order. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Compose content is read from its unmerged semantics tree rather than walked as child
        // views.
        view is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> {
        // A node's own texts are its Text list plus any EditableText, with blanks dropped. They
        // are followed by the texts of its children, depth first.
        val own = (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }.filter { it.isNotBlank() }
        return own + node.children.flatMap { semanticsTexts(it) }
    }
}
