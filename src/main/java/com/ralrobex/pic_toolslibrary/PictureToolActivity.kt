package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.valbelix.setting.utils.file.ImageSaver
import toolsres.R

/**
 * The screen every picture tool shares: a picture picked from the gallery, what the tool makes of
 * it, and saving that into the gallery album named by the tool's title.
 */
abstract class PictureToolActivity(protected val toolTitle: String) : AppCompatActivity() {
    protected var source: Bitmap? = null
    protected var results: List<Bitmap> = emptyList()
    protected val pictureView: ImageView get() = findViewById(R.id.toolPicture)
    protected val info: TextView get() = findViewById(R.id.toolInfo)

    // A cancelled picker hands back null, which leaves the screen as it was.
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(::load) }

    /** The pictures the tool makes of [picture]; these are what is saved. */
    protected abstract fun process(picture: Bitmap): List<Bitmap>

    protected open fun preview(results: List<Bitmap>) = results.first()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_tool)
        findViewById<TextView>(R.id.toolTitle).text = toolTitle
        findViewById<View>(R.id.toolBack).setOnClickListener { finish() }
        findViewById<View>(R.id.toolPick).setOnClickListener { picker.launch("image/*") }
        findViewById<View>(R.id.toolSave).setOnClickListener { save() }
    }

    protected open fun load(uri: Uri) {
        source = contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: return toast("无法读取图片")
        update()
    }

    protected fun update() {
        results = process(source ?: return)
        pictureView.setImageBitmap(preview(results))
    }

    protected open fun save() {
        if (results.isEmpty()) return toast("请先选择图片")
        results.forEach { ImageSaver.saveImageToGallery(this, toolTitle, it) }
        toast("已保存${results.size}张图片到相册")
    }

    protected fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
