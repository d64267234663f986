/*
 * Cuts the picture into nine equal tiles, row by row from the top left, and builds a preview that
 * sets them back in place with white gaps between them.
 */
package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/** 图片九宫格: the picture cut into a 3 × 3 grid of nine pictures, shown apart by thin white gaps. */
class PictureNineActivity : PictureToolActivity("图片九宫格") {
    override fun process(picture: Bitmap): List<Bitmap> {
        // Integer division drops the remainder. A 1000-px-wide picture gives 333-px tiles, and its
        // last pixel column is in no tile.
        val width = picture.width / 3
        val height = picture.height / 3
        return (0 until 9).map { Bitmap.createBitmap(picture, it % 3 * width, it / 3 * height, width, height) }
    }

    override fun preview(results: List<Bitmap>): Bitmap {
        val width = results[0].width
        val height = results[0].height
        // The gap is a thirtieth of a tile's width, but at least 2 px. A 333-px tile gives 11 px.
        val gap = maxOf(2, width / 30)
        return Bitmap.createBitmap(width * 3 + gap * 2, height * 3 + gap * 2, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it).apply { drawColor(Color.WHITE) }
            // Tile i goes to column i % 3 and row i / 3, one tile plus one gap apart.
            results.forEachIndexed { i, piece -> canvas.drawBitmap(piece, (i % 3 * (width + gap)).toFloat(), (i / 3 * (height + gap)).toFloat(), null) }
        }
    }
}
