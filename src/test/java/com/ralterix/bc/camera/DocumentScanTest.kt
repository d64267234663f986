/*
 * Robolectric tests for the document scan, from the workbench's 拍照存档 tile through the camera,
 * crop, watermark and save screens and back to the menu. scan() opens the camera, handles consent
 * for a new user and returns the display screen once it shows the photo. Every screen is reached
 * by replaying the intent recorded on the one before, so the tests follow the real flow. Other
 * tests check stored permission answers against the system settings, an empty watermark, an
 * undecodable photo that is not saved, and a preview that was never measured.
 */
package com.ralterix.bc.camera

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import camera.answerPermissionRequest
import camera.cameraSees
import camera.started
import com.google.android.material.tabs.TabLayout
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import crop.ImageCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import res.R
import testsupport.follow
import testsupport.idleUntil
import testsupport.startApp
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocumentScanTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Started on first use, so each test gets a fresh menu; every openScan in a test reuses it.
     */
    private val menu by lazy { startApp(0) }

    @After
    fun forgetPicture() {
        // The picture property is JVM-wide, so it is cleared after every test.
        System.clearProperty("camera.image")
    }

    /**
     * Reads the bitmap behind the drawable; callers compare these with sameAs or by their sizes.
     */
    private fun ImageView.picture(): Bitmap = (drawable as BitmapDrawable).bitmap

    /**
     * The workbench's 拍照存档 tile opens the scan (a new user agrees and grants first); the shutter
     * opens the display screen with the photo.
     */
    private fun scan(newUser: Boolean = true): DisplayPicActivity {
        val camera = openScan()
        // Later scans in the same test skip this, since the permission was already granted and no
        // consent dialog appears.
        if (newUser) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.permission_allow).performClick()
            answerPermissionRequest(camera, grant = true)
        }
        camera.findViewById<View>(R.id.capture_button).performClick()
        // The shutter starts DisplayPicActivity; its intent is replayed, and the wait below holds
        // until the photo is loaded into the view.
        val display = Robolectric.buildActivity(DisplayPicActivity::class.java, camera.started(DisplayPicActivity::class.java)).setup().get()
        idleUntil { display.findViewById<ImageView>(R.id.image_view).drawable is BitmapDrawable }
        return display
    }

    private fun openScan(): CameraWenDangActivity {
        // Tab 0 holds the workbench; the one-second idle lets its page compose before the tile is
        // searched for.
        menu.findViewById<TabLayout>(R.id.menuTabs).getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("拍照存档").performClick()
        // Only create() runs first, so a scan that finishes at once for lack of permission can be
        // checked before the rest of the lifecycle.
        val controller = Robolectric.buildActivity(CameraWenDangActivity::class.java, shadowOf(menu).nextStartedActivity).create()
        // As on a device, an activity finished in onCreate is neither started nor resumed.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    private fun typeWatermark(display: DisplayPicActivity, text: String) {
        // The watermark button opens a dialog; text is typed into its input and confirmed,
        // applying the mark to the displayed picture.
        display.findViewById<View>(R.id.watermark_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_dialog_input).setText(text)
        dialog.findViewById<View>(R.id.edit_dialog_confirm).performClick()
    }

    @Test
    fun scanCropWatermarkSaveThenOpenTheMenuOnTabOne() {
        // Two scenes give two runs of the whole flow; each run returns its saved file, and those
        // files are compared at the end.
        val saved = listOf(0xF0E6C8, 0x2878C8).mapIndexed { i, color ->
            cameraSees(color)
            // Only the first run is a new user; the second relies on the permission already
            // granted.
            val display = scan(newUser = i == 0)
            val image = display.findViewById<ImageView>(R.id.image_view)

            display.findViewById<View>(R.id.crop_button).performClick()
            // The crop screen is started for a result; the request is kept so its result can be
            // handed back to the display screen.
            val request = shadowOf(display).nextStartedActivityForResult
            val crop = Robolectric.buildActivity(ImageCropActivity::class.java, request.intent).setup().get()
            crop.findViewById<View>(R.id.crop_done).performClick()
            // Hands the crop's result code and data back to the display screen, as the system
            // would on return.
            shadowOf(display).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
            val cropped = image.picture()
            // Cropping with the default frame must give a square picture.
            assertEquals(cropped.width, cropped.height)

            typeWatermark(display, "仅供存档")
            // A non-empty watermark must change the pixels of the cropped picture.
            assertFalse(image.picture().sameAs(cropped))

            display.findViewById<View>(R.id.save_button).performClick()
            val end = follow(display, FileSaveEndActivity::class.java)
            // The save screen proposes a file name that starts with 文档扫描.
            assertTrue(end.findViewById<EditText>(R.id.file_name_edit).text.startsWith("文档扫描"))
            end.findViewById<View>(R.id.save_image_button).performClick()
            assertTrue(end.findViewById<ImageView>(R.id.preview_image).drawable is BitmapDrawable)

            end.findViewById<View>(R.id.menu_button).performClick()
            val back = shadowOf(end).nextStartedActivity
            assertEquals(ScanMenuActivity::class.java.name, back.component!!.className)
            // The menu is a single task: the running one gets the intent and shows tab 1, the photo tab.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, back)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The camera-permission prompt is expected on tab 1 after the menu switches to it.
            compose.onNodeWithText("开启相机权限").assertExists()
            assertTrue(end.isFinishing)
            // The path saved by this run is the value the mapIndexed collects.
            File(end.intent.getStringExtra("savePath")!!)
        }
        // The two runs must write two different files with different pictures in them.
        assertNotEquals(saved[0], saved[1])
        val pictures = saved.map { BitmapFactory.decodeFile(it.path) }
        assertFalse(pictures[0].sameAs(pictures[1]))
    }

    @Test
    fun anEmptyWatermarkTextLeavesThePictureAsItIs() {
        cameraSees(0xC8C8C8)
        val display = scan()
        val image = display.findViewById<ImageView>(R.id.image_view)
        val before = image.picture()
        typeWatermark(display, "")
        // Confirming empty text must leave the picture pixel for pixel as it was.
        assertTrue(image.picture().sameAs(before))
    }

    @Test
    fun theStoredAnswersFollowTheSystemSettings() {
        val system = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val refused = openScan()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.permission_allow).performClick()
        answerPermissionRequest(refused, grant = false)
        assertTrue(refused.isFinishing)
        // A second open after the refusal finishes at once, because the refusal was stored.
        assertTrue(openScan().isFinishing)
        // Granted later in the system settings: the scan opens again.
        system.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted = openScan()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.permission_allow).performClick()
        assertFalse(granted.isFinishing)
        // The camera taken back there: the scan asks for it again.
        system.denyPermissions(Manifest.permission.CAMERA)
        // The number of dialogs shown so far; exactly one more must appear when the revoked camera
        // is asked for again.
        val asked = ShadowDialog.getShownDialogs().size
        openScan()
        assertEquals(asked + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aPictureNotShownYetIsNotSavedAndAPreviewNotMeasuredYetGetsItWhole() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The file holds text and no image, so the display screen never has a picture to show.
        val broken = File(context.cacheDir, "broken.jpg").apply { writeText("no picture") }
        val display = Robolectric.buildActivity(DisplayPicActivity::class.java, Intent(context, DisplayPicActivity::class.java).putExtra("photo_path", broken.path)).setup().get()
        display.findViewById<View>(R.id.save_button).performClick()
        // Saving with no picture shown starts nothing.
        assertNull(shadowOf(display).nextStartedActivity)

        // A 300×200 PNG written to the cache gives the save screen a known source width.
        val picture = File(context.cacheDir, "page.png").apply { outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val end = Robolectric.buildActivity(FileSaveEndActivity::class.java, Intent(context, FileSaveEndActivity::class.java)
            .putExtra("fileNameTemp", "文档扫描").putExtra("savePath", picture.path)).setup().get()
        // The fresh ImageView was never laid out, so it has no size; the loaded bitmap must keep
        // the source's full width of 300.
        assertEquals(300, end.loadScaledBitmap(ImageView(end), picture.path)!!.picture().width)
    }
}
