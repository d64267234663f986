/*
 * Places and times the focus indicator: startFocus centres it on the point and hides it after 3.5
 * s, unless onFocusSuccess or onFocusFailed swap the image first and hide it after 1 s instead.
 */
package com.ralrobex.scanlibrary.camera.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.R

/** The tap-to-focus indicator: shown centred on the tapped point while focusing, then marks the outcome and hides. */
class FocusImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val hide = Runnable { visibility = INVISIBLE }

    fun startFocus(point: Point) {
        // Cancels a hide still pending from an earlier tap, so it cannot hide this new indicator
        // early.
        removeCallbacks(hide)
        x = point.x - width / 2f
        y = point.y - height / 2f
        setImageResource(R.drawable.focus_focusing)
        visibility = VISIBLE
        postDelayed(hide, 3500)
    }

    fun onFocusSuccess() = finish(R.drawable.focus_focused)

    fun onFocusFailed() = finish(R.drawable.focus_failed)

    private fun finish(image: Int) {
        setImageResource(image)
        removeCallbacks(hide)
        postDelayed(hide, 1000)
    }
}
