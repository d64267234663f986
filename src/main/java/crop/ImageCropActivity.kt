/*
 * Loads the picture named by the intent's data Uri and applies the look and crop settings that
 * ImageCropper put in the extras. Pressing done writes the cropped picture as JPEG to the
 * EXTRA_OUTPUT Uri, scaled down first if it exceeds the size limits. Any failure in loading or
 * saving is returned as RESULT_ERROR with the exception in EXTRA_ERROR, and the screen closes.
 */
package crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import res.R

/** The crop screen that ImageCropper starts: move or resize the frame, rotate, then 完成 writes the framed part. */
class ImageCropActivity : AppCompatActivity() {
    private lateinit var cropView: CropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        val extras = intent.extras ?: Bundle()
        val picture = try {
            contentResolver.openInputStream(intent.data!!)?.use(BitmapFactory::decodeStream)
                ?: throw IllegalArgumentException("Not a picture: ${intent.data}")
        } catch (e: Exception) {
            // Returns before any view is set up; fail finishes the screen at once.
            return fail(e)
        }
        window.statusBarColor = extras.getInt(ImageCropper.STATUS_BAR_COLOR, Color.BLACK)
        findViewById<View>(R.id.crop_toolbar).setBackgroundColor(extras.getInt(ImageCropper.TOOLBAR_COLOR, Color.BLACK))
        findViewById<TextView>(R.id.crop_title).text = extras.getString(ImageCropper.TITLE, "")
        findViewById<View>(R.id.crop_controls).visibility =
            if (extras.getBoolean(ImageCropper.HIDE_CONTROLS)) View.GONE else View.VISIBLE
        cropView = findViewById<CropView>(R.id.crop_view).apply {
            frameColor = extras.getInt(ImageCropper.CONTROLS_COLOR, Color.WHITE)
            showFrame = extras.getBoolean(ImageCropper.SHOW_FRAME, true)
            freeStyle = extras.getBoolean(ImageCropper.FREE_STYLE)
            // Without an aspect ratio, ASPECT_X reads 0, so the ratio is 0 and CropView frames the
            // whole picture; x 16 and y 9 give about 1.78.
            aspectRatio = extras.getFloat(ImageCropper.ASPECT_X) / extras.getFloat(ImageCropper.ASPECT_Y, 1f)
            setPicture(picture)
        }
        findViewById<View>(R.id.crop_back).setOnClickListener { finish() }
        findViewById<View>(R.id.crop_rotate).setOnClickListener {
            // Rotates the bitmap 90 degrees clockwise; setPicture then recentres the frame for the
            // new shape.
            cropView.setPicture(cropView.picture.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(90f) }, true) })
        }
        findViewById<View>(R.id.crop_done).setOnClickListener { save(extras) }
    }

    private fun save(extras: Bundle) {
        val output = intent.getParcelableExtra<Uri>(ImageCropper.EXTRA_OUTPUT)!!
        try {
            var cropped = cropView.cropped()
            val maxWidth = extras.getInt(ImageCropper.MAX_WIDTH, Int.MAX_VALUE)
            val maxHeight = extras.getInt(ImageCropper.MAX_HEIGHT, Int.MAX_VALUE)
            // The scale only shrinks, never enlarges: a 4000x3000 crop with a 1000x1000 limit
            // gives 0.25 and a 1000x750 result.
            val scale = minOf(1f, maxWidth.toFloat() / cropped.width, maxHeight.toFloat() / cropped.height)
            // coerceAtLeast(1) keeps a very thin crop from scaling to zero width or height.
            if (scale < 1f) cropped = Bitmap.createScaledBitmap(cropped, (cropped.width * scale).toInt().coerceAtLeast(1), (cropped.height * scale).toInt().coerceAtLeast(1), true)
            contentResolver.openOutputStream(output)!!.use { cropped.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            // The output Uri is put in the result intent, where ImageCropper.getOutput reads it.
            setResult(RESULT_OK, intent.putExtra(ImageCropper.EXTRA_OUTPUT, output))
            finish()
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun fail(error: Exception) {
        setResult(ImageCropper.RESULT_ERROR, intent.putExtra(ImageCropper.EXTRA_ERROR, error))
        finish()
    }
}
