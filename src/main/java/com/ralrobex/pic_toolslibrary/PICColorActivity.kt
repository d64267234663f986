package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import toolsres.R

/** 图片取色: the colour of the picked picture under the user's finger, shown as a swatch with its value. */
class PICColorActivity : PictureToolActivity("图片取色") {
    override fun process(picture: Bitmap) = listOf(picture)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.toolSave).visibility = View.GONE
        // The touch point is taken back through the ImageView's scaling to the picture's own pixels.
        pictureView.setOnTouchListener { view, event ->
            val shown = source ?: return@setOnTouchListener false
            val point = floatArrayOf(event.x - view.paddingLeft, event.y - view.paddingTop)
            Matrix().also { pictureView.imageMatrix.invert(it) }.mapPoints(point)
            val x = point[0].toInt()
            val y = point[1].toInt()
            if (x in 0 until shown.width && y in 0 until shown.height) showColor(shown.getPixel(x, y))
            true
        }
    }

    private fun showColor(color: Int) {
        findViewById<View>(R.id.toolSwatch).apply { visibility = View.VISIBLE; setBackgroundColor(color) }
        info.text = String.format("#%06X", color and 0xFFFFFF)
    }
}
