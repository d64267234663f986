/*
 * Robolectric tests that drive SpyglassToolsActivity from the main menu through permission
 * consent, capture, the album, the style screen, tap-to-focus and the flash button. Each test
 * instance starts a local HTTP server at construction and builds the menu lazily on the first
 * open(). open() launches the activity from that menu and drives its lifecycle by hand.
 * shootAndReadResult waits for the DiscernViewModel token, taps the shutter and returns the
 * alert's message. The @After step stops the server and clears the process-wide camera.image
 * property so it cannot leak into the next test.
 */
package com.ralrobex.scanlibrary.camera

import android.Manifest
import android.app.Application
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import camera.answerPermissionRequest
import camera.cameraSees
import camera.started
import com.ralrobex.scanlibrary.camera.view.FocusImageView
import com.ralrobex.scanlibrary.img.PicStyleActivity
import discern.DiscernViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.R
import testsupport.idleUntil
import testsupport.startApp
import testsupport.startServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpyglassToolsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance per test, so each test gets its own server, whose base URL the
     * app is pointed at; stop() shuts it down.
     */
    private val server = startServer()
    /**
     * Lazy, so the menu is started only when a test first calls open(); later opens in the same
     * test, as in the refusal test, reuse this one menu.
     */
    private val menu by lazy { startApp(0) }

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() {
        // System properties live for the whole JVM, which runs every test, so a picture set by one
        // test must be removed here.
        System.clearProperty("camera.image")
        server.stop(0)
    }

    /** The workbench's 文字识别 tile opens the text-recognition camera (type 5); no screen of the app passes another type. */
    private fun open(viewFromType: Int = 5): SpyglassToolsActivity {
        val from = menu
        // Type 5 goes through the tile as a user would; other types call start directly, which
        // records the intent on the menu the same way.
        if (viewFromType == 5) compose.onNodeWithText("文字识别").performClick() else SpyglassToolsActivity.start(from, viewFromType, false)
        // The intent the menu recorded is replayed; only create() runs here, so the check below
        // can see a finish made in onCreate.
        val controller = Robolectric.buildActivity(SpyglassToolsActivity::class.java, shadowOf(from).nextStartedActivity).create()
        // As on a device, an activity finished in onCreate is neither started nor resumed.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    /**
     * Taps the app's own consent dialog, which comes before the system permission request answered
     * afterwards.
     */
    private fun agreeInPermissionDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.permission_allow).performClick()

    private fun shootAndReadResult(activity: SpyglassToolsActivity): String {
        // The shutter is tapped only once the view model holds a token; tapping earlier would not
        // reach the result dialog awaited below.
        idleUntil { ViewModelProvider(activity)[DiscernViewModel::class.java].token().value != null }
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Dismissing clears the dialog for the next shot; the shadow still keeps the message read
        // after it.
        dialog.dismiss()
        return shadowOf(dialog).message.toString()
    }

    @Test
    fun newUserGrantsCameraShootsTwoPicturesAndFindsThemInTheAlbum() {
        cameraSees(0xDC1E1E)
        val activity = open()
        agreeInPermissionDialog()
        answerPermissionRequest(activity, grant = true)
        // Waits until the preview is a ViewGroup whose first child ImageView has a drawable, that
        // is, a frame is on screen before shooting.
        idleUntil { activity.findViewById<View>(R.id.cameraPreview).let { it is android.view.ViewGroup && (it.getChildAt(0) as ImageView).drawable != null } }

        val first = shootAndReadResult(activity)
        Thread.sleep(5)
        cameraSees(0x1E50DC)
        val second = shootAndReadResult(activity)
        // Different scenes before the two shots must give different result text.
        assertNotEquals(first, second)

        activity.findViewById<View>(R.id.btnImageGallery).performClick()
        // The gallery button's intent is replayed into a fully set-up album; its grid must hold
        // exactly the two pictures taken above.
        val album = Robolectric.buildActivity(NewAlbumActivity::class.java, activity.started(NewAlbumActivity::class.java)).setup().get()
        assertEquals(2, album.findViewById<GridView>(R.id.album_grid).adapter.count)
    }

    @Test
    fun refusedCameraPermissionShowsTheMessageAndIsRemembered() {
        val activity = open()
        agreeInPermissionDialog()
        answerPermissionRequest(activity, grant = false)
        // The first refusal gives this toast and closes the screen.
        assertEquals("没有相机授权，无法使用该功能", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        val again = open()
        // The second open shows no consent dialog; a different toast and an immediate finish show
        // that the refusal was stored.
        assertEquals("用户拒绝权限申请，请到设置里打开相关权限", ShadowToast.getTextOfLatestToast())
        assertTrue(again.isFinishing)
    }

    @Test
    fun typeNineOpensTheStyleScreenWhichSavesAStyledCopy() {
        // The permission is granted in advance, so no consent dialog is shown and open(9) goes
        // straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        cameraSees(0xC8781E)
        val activity = open(9)
        idleUntil { ViewModelProvider(activity)[DiscernViewModel::class.java].token().value != null }
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        // For type 9 the shutter finishes the camera and starts PicStyleActivity instead of
        // showing a result dialog.
        idleUntil { activity.isFinishing }

        val style = Robolectric.buildActivity(PicStyleActivity::class.java, activity.started(PicStyleActivity::class.java)).setup().get()
        // Picks the style at index 1 of the bar; the asserts below expect its output to be grey.
        style.findViewById<LinearLayout>(R.id.pic_style_bar).getChildAt(1).performClick()
        style.findViewById<View>(R.id.pic_style_save).performClick()
        // The save toast carries the path after the 已保存到 prefix, which is how the test finds the
        // written file.
        val saved = File(ShadowToast.getTextOfLatestToast().substringAfter("已保存到"))
        val pixel = android.graphics.BitmapFactory.decodeFile(saved.path).getPixel(10, 10)
        // Equal red, green and blue at pixel (10, 10) means a grey pixel; the shown bitmap must
        // hold the same value as the file.
        assertEquals(Color.red(pixel), Color.green(pixel))
        assertEquals(Color.green(pixel), Color.blue(pixel))
        assertTrue((style.findViewById<ImageView>(R.id.pic_style_image).drawable as BitmapDrawable).bitmap.let { it.getPixel(10, 10) == pixel })
    }

    /**
     * Samples the centre pixel, e.g. (24, 16) for a 48×32 bitmap, so icons are compared by colour
     * and not by resource.
     */
    private fun ImageView.centreColour() = (drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun aTapFocusesThereAndTheFlashButtonCyclesOnAutoOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        cameraSees(0x28AA3C)
        val activity = open()
        val preview = activity.findViewById<View>(R.id.cameraPreview)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Down and up at (120, 200) with the same downTime 0 form one tap; the up event's time
            // is 10 ms.
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, 120f, 200f, 0))
        }
        // 400 ms of main-looper time lets the focus indicator appear and settle before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val focus = activity.findViewById<FocusImageView>(R.id.ffv)
        assertEquals(View.VISIBLE, focus.visibility)
        // The indicator's centre, x plus half its width, must lie within 1 px of the tap's x of
        // 120.
        assertEquals(120f, focus.x + focus.width / 2, 1f)
        assertEquals(Color.parseColor("#43A047"), focus.centreColour())

        val flash = activity.findViewById<ImageView>(R.id.flashImageButton)
        // Three clicks after the initial state must step the icon through three colours in order,
        // one sample per click.
        val icons = List(3) {
            flash.performClick()
            flash.centreColour()
        }
        assertEquals(listOf("#FFD600", "#FF8F00", "#9E9E9E").map(Color::parseColor), icons)
    }
}
