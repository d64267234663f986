package com.ralterix.bc.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import camera.answerPermissionRequest
import camera.cameraSees
import camera.started
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import crop.ImageCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import res.R
import testsupport.idleUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocumentScanTest {
    @After
    fun forgetPicture() {
        System.clearProperty("camera.image")
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

    private fun ImageView.picture(): Bitmap = (drawable as BitmapDrawable).bitmap

    /** Opens the scan (a new user agrees and grants first); the shutter opens the display screen with the photo. */
    private fun scan(newUser: Boolean = true): DisplayPicActivity {
        val camera = Robolectric.buildActivity(CameraWenDangActivity::class.java).setup().get()
        if (newUser) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.permission_allow).performClick()
            answerPermissionRequest(camera, grant = true)
        }
        camera.findViewById<View>(R.id.capture_button).performClick()
        val display = Robolectric.buildActivity(DisplayPicActivity::class.java, camera.started(DisplayPicActivity::class.java)).setup().get()
        idleUntil { display.findViewById<ImageView>(R.id.image_view).drawable is BitmapDrawable }
        return display
    }

    private fun typeWatermark(display: DisplayPicActivity, text: String) {
        display.findViewById<View>(R.id.watermark_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_dialog_input).setText(text)
        dialog.findViewById<View>(R.id.edit_dialog_confirm).performClick()
    }

    @Test
    fun scanCropWatermarkSaveThenOpenTheMenuOnTabOne() {
        val saved = listOf(0xF0E6C8, 0x2878C8).mapIndexed { i, color ->
            cameraSees(color)
            val display = scan(newUser = i == 0)
            val image = display.findViewById<ImageView>(R.id.image_view)

            display.findViewById<View>(R.id.crop_button).performClick()
            val request = shadowOf(display).nextStartedActivityForResult
            val crop = Robolectric.buildActivity(ImageCropActivity::class.java, request.intent).setup().get()
            crop.findViewById<View>(R.id.crop_done).performClick()
            shadowOf(display).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
            val cropped = image.picture()
            assertEquals(cropped.width, cropped.height)

            typeWatermark(display, "仅供存档")
            assertFalse(image.picture().sameAs(cropped))

            display.findViewById<View>(R.id.save_button).performClick()
            val end = next(display, FileSaveEndActivity::class.java)
            assertTrue(end.findViewById<EditText>(R.id.file_name_edit).text.startsWith("文档扫描"))
            end.findViewById<View>(R.id.save_image_button).performClick()
            assertTrue(end.findViewById<ImageView>(R.id.preview_image).drawable is BitmapDrawable)

            end.findViewById<View>(R.id.menu_button).performClick()
            val menu = shadowOf(end).nextStartedActivity
            assertEquals(ScanMenuActivity::class.java.name, menu.component!!.className)
            assertEquals(1, menu.getIntExtra("TAB_INDEX", 0))
            assertTrue(end.isFinishing)
            File(end.intent.getStringExtra("savePath")!!)
        }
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
        assertTrue(image.picture().sameAs(before))
    }
}
