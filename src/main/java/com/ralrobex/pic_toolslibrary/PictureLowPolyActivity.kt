package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import kotlin.math.ceil
import kotlin.random.Random

/**
 * 特效图: the picture as low-poly art. A grid of points, the inner ones shifted at random, is split
 * into triangles, and each triangle is filled with the picture's colour under its centre.
 */
class PictureLowPolyActivity : PictureToolActivity("特效图") {
    override fun process(picture: Bitmap): List<Bitmap> {
        val width = picture.width
        val height = picture.height
        val step = maxOf(width, height) / CELLS.toFloat()
        val columns = ceil(width / step).toInt()
        val rows = ceil(height / step).toInt()
        val random = Random(width * 31 + height)
        fun shift(index: Int, last: Int) = if (index in 1 until last) (random.nextFloat() - .5f) * step / 2 else 0f
        val points = List(rows + 1) { r ->
            List(columns + 1) { c -> PointF(minOf(c * step + shift(c, columns), width.toFloat()), minOf(r * step + shift(r, rows), height.toFloat())) }
        }
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Without anti-aliasing, neighbouring triangles meet with no half-covered pixels between them.
        val paint = Paint().apply { isAntiAlias = false }
        for (r in 0 until rows) for (c in 0 until columns) {
            val corners = listOf(points[r][c], points[r][c + 1], points[r + 1][c + 1], points[r + 1][c])
            listOf(corners.take(3), listOf(corners[0], corners[2], corners[3])).forEach { triangle ->
                val x = triangle.sumOf { it.x.toDouble() } / 3
                val y = triangle.sumOf { it.y.toDouble() } / 3
                paint.color = picture.getPixel(x.toInt().coerceIn(0, width - 1), y.toInt().coerceIn(0, height - 1))
                canvas.drawPath(Path().apply { moveTo(triangle[0].x, triangle[0].y); triangle.drop(1).forEach { lineTo(it.x, it.y) }; close() }, paint)
            }
        }
        return listOf(output)
    }

    private companion object {
        /** Grid cells along the picture's longer side. */
        const val CELLS = 24
    }
}
