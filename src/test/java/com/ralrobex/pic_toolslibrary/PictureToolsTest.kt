/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, of six picture tools:
 * watermark, colour picker, compression, mosaic, low-poly and nine-grid. Each test opens a tool
 * from the picture tools' main screen or the app's tools tab, then answers its gallery request
 * with generated PNG files. It saves into a temporary external storage made for the test and
 * checks the saved files pixel by pixel. In each test the first pick is followed by a cancelled
 * one, to show that cancelling keeps the current picture.
 */
package com.ralrobex.pic_toolslibrary

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import compress.ImageCompressUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import testsupport.follow
import testsupport.startApp
import java.io.File
import java.nio.file.Files
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureToolsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * A new temporary directory for each test instance, set as external storage before each test,
     * so saved albums start out empty.
     */
    private val storage = Files.createTempDirectory("storage")

    @Before
    fun storage() = ShadowEnvironment.setExternalStorageDirectory(storage)

    private fun picture(width: Int, height: Int, color: (Int, Int) -> Int): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Pixels are set one by one and written as lossless PNG, so tests can compute expected
        // colours straight from color(x, y).
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, color(x, y))
        val file = File.createTempFile("picture", ".png", storage.toFile())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Red grows with x and green with y, while blue stays at 128: at x 160 of 320, red is 160 *
     * 255 / 320 = 127.
     */
    private fun gradient(width: Int, height: Int) = picture(width, height) { x, y -> Color.rgb(x * 255 / width, y * 255 / height, 128) }

    private fun <T : Activity> fromPicToolsMain(button: Int, cls: Class<T>) = startPicTools().let { main -> main.findViewById<View>(button).performClick(); follow(main, cls) }

    private fun <T : Activity> fromToolsTab(tile: String, cls: Class<T>) = startApp(3).let { menu -> compose.onNodeWithText(tile).performClick(); follow(menu, cls) }

    /** Answers the gallery picker that the tool's 选择图片 opens; null cancels it. */
    private fun pick(activity: Activity, uri: Uri?) {
        activity.findViewById<View>(R.id.toolPick).performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", picker.action to picker.type)
        // A cancel returns no data.
        shadowOf(activity).receiveResult(picker, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, uri?.let { Intent().setData(it) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(activity: Activity) = (activity.findViewById<ImageView>(R.id.toolPicture).drawable as BitmapDrawable?)?.bitmap

    private fun pickAndCancel(activity: Activity, uri: Uri) {
        pick(activity, uri)
        val before = shown(activity)
        pick(activity, null)
        // assertSame requires the cancelled pick to leave the very same bitmap object on screen.
        assertSame(before, shown(activity))
    }

    /** Saves, and hands back the files that this added to the tool's album, in name order. */
    private fun save(activity: Activity, album: String): List<File> {
        val dir = File(storage.toFile(), "${Environment.DIRECTORY_PICTURES}/$album")
        // Files present before the save are left out, so earlier saves into the same album do not
        // count.
        val before = dir.listFiles().orEmpty().toSet()
        activity.findViewById<View>(R.id.toolSave).performClick()
        return dir.listFiles()!!.filter { it !in before }.sortedBy { it.name }
    }

    private fun bitmap(file: File) = BitmapFactory.decodeFile(file.path)

    /**
     * Row-major pixel array with a stride equal to the width.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    @Test
    fun watermarkTilesTheTypedTextOverThePicture() {
        val tool = fromPicToolsMain(R.id.waterMarkButton, ToolsWaterMarkActivity::class.java)
        tool.findViewById<View>(R.id.toolSave).performClick()
        // Saving before any picture is picked only shows a toast.
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast())
        tool.findViewById<EditText>(R.id.toolText).setText("水印测试")
        pickAndCancel(tool, picture(360, 240) { _, _ -> Color.WHITE })
        val marked = save(tool, "添加水印").single().let(::bitmap)
        assertEquals(360 to 240, marked.width to marked.height)
        // Grey text at alpha 150 on white, spread over the whole picture.
        val grey = pixels(marked).count { it != Color.WHITE && Color.red(it) == Color.blue(it) && Color.red(it) < 200 }
        // More than 2000 grey pixels out of 86 400 shows the text appears many times, as tiling
        // gives.
        assertTrue("$grey", grey > 2000)
        assertTrue(pixels(Bitmap.createBitmap(marked, 0, 0, 180, 120)).any { it != Color.WHITE })

        pick(tool, picture(240, 360) { _, _ -> Color.BLACK })
        assertEquals(240 to 360, shown(tool)!!.width to shown(tool)!!.height)
        // The picked picture is shown already marked before saving, at its own size.
        assertTrue(pixels(shown(tool)!!).any { it != Color.BLACK })
        tool.findViewById<EditText>(R.id.toolText).setText("")
        // With the text cleared, the saved picture is the plain black original.
        assertTrue(pixels(save(tool, "添加水印").single().let(::bitmap)).all { it == Color.BLACK })
    }

    @Test
    fun colourPickerShowsTheColourUnderTheTap() {
        val tool = fromPicToolsMain(R.id.colorButton, PICColorActivity::class.java)
        // The colour picker has no save button.
        assertEquals(View.GONE, tool.findViewById<View>(R.id.toolSave).visibility)
        val view = tool.findViewById<ImageView>(R.id.toolPicture)
        fun tap(x: Float, y: Float): String {
            // Maps picture coordinates through the view's image matrix to the view coordinates a
            // finger would touch.
            val point = floatArrayOf(x, y).also { view.imageMatrix.mapPoints(it) }
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, point[0], point[1], 0))
            return tool.findViewById<TextView>(R.id.toolInfo).text.toString()
        }
        pickAndCancel(tool, picture(200, 100) { x, _ -> if (x < 100) Color.RED else Color.rgb(0x12, 0x34, 0x56) })
        // The view is wider than the picture, so the taps really depend on the matrix scaling.
        assertTrue(view.width > 200)
        assertEquals("#FF0000", tap(60f, 50f))
        assertEquals("#123456", tap(150f, 90f))
        // A tap outside the picture leaves the last colour shown.
        assertEquals("#123456", tap(-5f, 50f))

        pick(tool, picture(60, 120) { _, y -> if (y < 60) Color.GREEN else Color.YELLOW })
        // A taller picture changes the matrix, and the taps still land on the right band.
        assertEquals("#FFFF00", tap(30f, 100f))
        assertEquals("#00FF00", tap(30f, 10f))
    }

    @Test
    fun compressionSavesASmallerJpeg() {
        val tool = fromPicToolsMain(R.id.compressButton, PCCompressActivity::class.java)
        // A fixed seed keeps the noisy pictures, and so the file sizes, the same from run to run.
        val random = Random(7)
        listOf(640 to 480, 500 to 700).forEach { (width, height) ->
            val original = picture(width, height) { x, y -> Color.rgb(x % 256, y % 256, random.nextInt(256)) }
            pickAndCancel(tool, original)
            val saved = save(tool, "图片压缩").single()
            assertTrue(saved.name.endsWith(".jpg"))
            // The saved JPEG must be under half the PNG's size; the random blue channel keeps the
            // PNG from compressing well.
            assertTrue("${saved.length()}", saved.length() < File(original.path!!).length() / 2)
            assertEquals(width to height, bitmap(saved).let { it.width to it.height })
            val info = tool.findViewById<TextView>(R.id.toolInfo).text.toString()
            // The info line must match ImageCompressUtils' own formatting of both file sizes.
            assertEquals("压缩前 ${ImageCompressUtils.getFileSize(original.path!!)}，压缩后 ${ImageCompressUtils.getFileSize(saved.path)}", info)
        }
    }

    @Test
    fun mosaicFillsEachBlockWithItsAverageColour() {
        val tool = fromToolsTab("马赛克", PicturePixelActivity::class.java)
        pickAndCancel(tool, gradient(320, 240))
        val mosaic = save(tool, "马赛克").single().let(::bitmap)
        // Blocks of 320 / 32 = 10 pixels, each one colour: the average of the gradient under it.
        for (top in 0 until 240 step 10) for (left in 0 until 320 step 10) {
            // Every block must hold a single colour, or single() throws.
            val block = pixels(Bitmap.createBitmap(mosaic, left, top, 10, 10)).toSet()
            // Red averages x * 255 / 320 over the block's 10 columns, and green averages y * 255 /
            // 240 over its rows. For left 0, red is (0+0+1+2+3+3+4+5+6+7) / 10 = 31 / 10 = 3.
            assertEquals(Color.rgb((0 until 10).sumOf { (left + it) * 255 / 320 } / 10, (0 until 10).sumOf { (top + it) * 255 / 240 } / 10, 128), block.single())
        }

        pick(tool, picture(96, 64) { x, _ -> if (x < 47) Color.RED else Color.BLUE })
        // Blocks of 3: the one over x 45..47 holds two red pixels and a blue one.
        val halves = save(tool, "马赛克").single().let(::bitmap)
        // Two red pixels and one blue average to 255 * 2 / 3 = 170 red and 255 / 3 = 85 blue; x 44
        // and 48 lie in blocks of one colour.
        assertEquals(listOf(Color.RED, Color.rgb(170, 0, 85), Color.BLUE), listOf(44, 46, 48).map { halves.getPixel(it, 10) })
    }

    @Test
    fun lowPolyIsATriangleMeshInThePicturesColours() {
        val tool = fromToolsTab("特效图", PictureLowPolyActivity::class.java)
        val input = gradient(320, 240)
        pickAndCancel(tool, input)
        val poly = pixels(save(tool, "特效图").single().let(::bitmap))
        val colours = poly.toSet()
        // 24 × 18 cells of two triangles each, every pixel covered, every colour taken from the picture.
        assertTrue(poly.all { Color.alpha(it) == 255 })
        // The colour count is at least 100 and at most one per triangle, 24 * 18 * 2 = 864.
        assertTrue("${colours.size}", colours.size in 100..24 * 18 * 2)
        // No blended colours: every mesh colour appears in the source.
        assertTrue(pixels(BitmapFactory.decodeFile(input.path)).toSet().containsAll(colours))

        pick(tool, picture(200, 200) { x, y -> if (x < 100) { if (y < 100) Color.RED else Color.GREEN } else { if (y < 100) Color.BLUE else Color.YELLOW } })
        val quarters = save(tool, "特效图").single().let(::bitmap)
        // One sample from the middle of each quarter of a four-colour picture keeps that quarter's
        // colour.
        assertEquals(listOf(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW), listOf(50 to 50, 150 to 50, 50 to 150, 150 to 150).map { (x, y) -> quarters.getPixel(x, y) })
    }

    @Test
    fun nineGridSavesNinePiecesInOrder() {
        val tool = fromToolsTab("图片九宫格", PictureNineActivity::class.java)
        val input = gradient(300, 240)
        pickAndCancel(tool, input)
        val source = BitmapFactory.decodeFile(input.path)
        val pieces = save(tool, "图片九宫格").map(::bitmap)
        assertEquals(9, pieces.size)
        pieces.forEachIndexed { i, piece ->
            assertEquals(100 to 80, piece.width to piece.height)
            // Piece i is row i / 3 and column i % 3, so piece 4's corner (0, 0) is source pixel
            // (100, 80).
            listOf(0 to 0, 99 to 79).forEach { (x, y) -> assertEquals(source.getPixel(i % 3 * 100 + x, i / 3 * 80 + y), piece.getPixel(x, y)) }
        }
        pick(tool, gradient(100, 100))
        // 100 / 3 rounds down to 33, so a 100-pixel square yields 33-pixel pieces.
        assertTrue(save(tool, "图片九宫格").map(::bitmap).all { it.width == 33 && it.height == 33 })
    }
}
