package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap

/** 马赛克: the picture as a mosaic of square blocks, each the average colour of the pixels it covers. */
class PicturePixelActivity : PictureToolActivity("马赛克") {
    override fun process(picture: Bitmap): List<Bitmap> {
        val width = picture.width
        val height = picture.height
        val block = maxOf(2, maxOf(width, height) / BLOCKS)
        val pixels = IntArray(width * height).also { picture.getPixels(it, 0, width, 0, 0, width, height) }
        for (top in 0 until height step block) for (left in 0 until width step block) {
            val cells = (top until minOf(top + block, height)).flatMap { y -> (left until minOf(left + block, width)).map { y * width + it } }
            fun average(shift: Int) = cells.sumOf { pixels[it] ushr shift and 0xFF } / cells.size shl shift
            val color = average(24) or average(16) or average(8) or average(0)
            cells.forEach { pixels[it] = color }
        }
        return listOf(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888))
    }

    private companion object {
        /** Blocks along the picture's longer side. */
        const val BLOCKS = 32
    }
}
