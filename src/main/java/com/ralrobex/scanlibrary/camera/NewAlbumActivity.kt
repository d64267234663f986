/*
 * Shows the image files that ImageFileScanner lists for PhotoFolder.path() as a grid of square
 * thumbnails, each a third of the screen's width, with the empty-state view visible only when that
 * list is empty. The list is read once in onCreate; each cell reuses a recycled ImageView or
 * builds a new one, and Glide loads the file path into it.
 */
package com.ralrobex.scanlibrary.camera

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import common.PhotoFolder
import imaging.ImageFileScanner
import res.R

/** The photos the recognition camera has taken, from its photo folder, newest last. */
class NewAlbumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_album)
        findViewById<View>(R.id.album_back).setOnClickListener { finish() }
        val photos = ImageFileScanner.getFileList(PhotoFolder.path())
        val size = resources.displayMetrics.widthPixels / 3
        findViewById<View>(R.id.album_empty).visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        // The layout resource 0 is never inflated, because getView builds every cell itself
        // instead of using ArrayAdapter's default view.
        findViewById<GridView>(R.id.album_grid).adapter = object : ArrayAdapter<String>(this, 0, photos) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val image = convertView as? ImageView ?: ImageView(context).apply {
                    layoutParams = AbsListView.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Glide.with(this@NewAlbumActivity).load(getItem(position)).into(image)
                return image
            }
        }
    }
}
