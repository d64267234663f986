/*
 * Shows a feedback form under a colored status bar, with a top view sized to the status bar
 * height. Back closes the activity. Submit only swaps the form panel for the success panel; the
 * entered text is not read in this class.
 */
package com.valbelix.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import res.R
import statusbar.Navigation

class FeedBackSettingActivity : AppCompatActivity() {

    var topView: View? = null
    private var contentInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_feedback)

        initView()

    }

    private fun initView() {

        topView = findViewById(R.id.feedbackTop)


        Navigation.with(this)
            .statusBarColor(R.color.app_primary)
            .fitsSystemWindows(false)
            .init()

        // Content draws under the unfitted status bar, so the top view is set to its height. Null
        // layout params skip this step.
        val param = topView?.layoutParams
        if (param != null) {
            param.height = Navigation.statusBarHeight(this)
            topView?.layoutParams = param
        }

        contentInput = findViewById(R.id.feedbackContent)

        val backBt = findViewById<ImageView>(R.id.feedbackBack)
        backBt.setOnClickListener {
            finish()
        }

        val submitButton = findViewById<TextView>(R.id.feedbackSubmit)

        submitButton.setOnClickListener {
            switchPanels()
        }
    }

    /**
     * 切换面板 隐藏反馈面板，显示切换后的面板
     *
     */
    private fun switchPanels() {
        // GONE also frees the form's layout space, so the success panel takes its place.
        findViewById<LinearLayout>(R.id.feedbackForm).visibility = View.GONE
        findViewById<LinearLayout>(R.id.feedbackSuccess).visibility = View.VISIBLE
    }


}
