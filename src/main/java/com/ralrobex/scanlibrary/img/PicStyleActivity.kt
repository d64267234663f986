/*
 * Decodes the file named by the path extra once, adds one tappable label per STYLES entry to the
 * bar, and redraws the photo through that entry's colour matrix on each tap. applyStyle replaces
 * styled with the newest drawing, so 保存 saves the style last shown, 原图 by default.
 */
package com.ralrobex.scanlibrary.img

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valbelix.setting.utils.file.ImageSaver
import res.R

/** Picture styles: the photo at the given path shown in one of several colour styles; 保存 saves the styled copy. */
class PicStyleActivity : AppCompatActivity() {
    private lateinit var photo: Bitmap
    private lateinit var styled: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_style)
        findViewById<View>(R.id.pic_style_back).setOnClickListener { finish() }
        // A missing extra or an undecodable file ends the screen here, before any view below is
        // set up; styled stays unset and the save button is never wired.
        photo = intent.getStringExtra(PATH)?.let(BitmapFactory::decodeFile) ?: run {
            Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show()
            return finish()
        }
        val image = findViewById<ImageView>(R.id.pic_style_image)
        val bar = findViewById<LinearLayout>(R.id.pic_style_bar)
        STYLES.forEach { (name, matrix) ->
            bar.addView(TextView(this).apply {
                text = name
                textSize = 16f
                setPadding(24, 24, 24, 24)
                setOnClickListener { image.setImageBitmap(applyStyle(matrix)) }
            })
        }
        // Showing 原图, an identity matrix, first sets styled before the save button can be tapped.
        image.setImageBitmap(applyStyle(STYLES[0].second))
        findViewById<View>(R.id.pic_style_save).setOnClickListener {
            val path = ImageSaver.saveImageToGallery(this, "图片风格", styled)
            Toast.makeText(this, "已保存到$path", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyStyle(matrix: ColorMatrix): Bitmap {
        // Each call draws from the unchanged photo into a new full-size bitmap, so styles never
        // stack on one another.
        styled = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        Canvas(styled).drawBitmap(photo, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return styled
    }

    companion object {
        private const val PATH = "path"

        /**
         * Each array is a 4×5 row-major ColorMatrix: one row per output R, G, B, A, multiplying
         * the input R, G, B, A, plus an offset on the 0–255 scale; 反色 turns a red of 200 into −200
         * + 255 = 55.
         */
        private val STYLES = listOf(
            "原图" to ColorMatrix(),
            "黑白" to ColorMatrix().apply { setSaturation(0f) },
            "怀旧" to ColorMatrix(floatArrayOf(
                0.393f, 0.769f, 0.189f, 0f, 0f, 0.349f, 0.686f, 0.168f, 0f, 0f, 0.272f, 0.534f, 0.131f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
            "反色" to ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f)),
        )

        fun start(context: Context, path: String) {
            context.startActivity(Intent(context, PicStyleActivity::class.java).putExtra(PATH, path))
        }
    }
}
