package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import toolsres.R
import watermark.WatermarkBuilder
import watermarkstyle.WatermarkText

/** 添加水印: the text typed in, tiled over the picture; the picture follows each change of the text. */
class ToolsWaterMarkActivity : PictureToolActivity("添加水印") {
    private val text: EditText get() = findViewById(R.id.toolText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text.visibility = View.VISIBLE
        text.doAfterTextChanged { update() }
    }

    // WatermarkBuilder draws on the picture that the ImageView shows, so the picked one is put there first.
    override fun process(picture: Bitmap): List<Bitmap> {
        pictureView.setImageBitmap(picture)
        val mark = WatermarkText(text.text.toString()).setTextColor(Color.GRAY).setTextAlpha(150).setTextSize(30.0).setRotation(20.0)
        return listOf(WatermarkBuilder.create(this, pictureView).setTileMode(true).loadWatermarkText(mark).getWatermark().outputImage)
    }
}
