/*
 * Shows a feedback form with back and submit buttons. Submitting swaps the form layout for a
 * success layout on the same screen.
 */
package com.ralrobex.pic_toolslibrary

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import toolsres.R

class PicFeedBackActivity : AppCompatActivity() {

    private var contentEdit: EditText? = null

    private fun initView() {
        contentEdit = findViewById(R.id.feedbackContent)
        findViewById<ImageView>(R.id.feedbackBack).setOnClickListener { onCloseClicked(it) }
        findViewById<TextView>(R.id.feedbackSubmit).setOnClickListener { onSubmitClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onSubmitClicked(view: View) {
        showSubmittedState()
    }

    /**
     * GONE removes the form from the layout so it takes no space, and the success panel appears in
     * its place. No code path shows the form again short of reopening the activity.
     */
    private fun showSubmittedState() {
        findViewById<LinearLayout>(R.id.feedbackForm).visibility = View.GONE
        findViewById<LinearLayout>(R.id.feedbackSuccess).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_feedback)
        initView()
    }
}
