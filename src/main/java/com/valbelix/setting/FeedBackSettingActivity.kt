package com.valbelix.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import res.ResColors
import res.ResIds
import res.ResLayouts
import statusbar.Navigation

class FeedBackSettingActivity : AppCompatActivity() {

    /**
     * Used as the top spacer whose height is set to the status bar height.
     */
    var topView: View? = null
    private var contentInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResLayouts.feedback)

        initView()

    }

    private fun initView() {

        topView = findViewById(ResIds.topBar)


        Navigation.with(this)
            .statusBarColor(ResColors.statusBar)
            .fitsSystemWindows(false)
            .init()

        // Left unchanged when the view is missing or has no layout params yet.
        val param = topView?.layoutParams
        if (param != null) {
            param.height = Navigation.statusBarHeight(this)
            topView?.layoutParams = param
        }

        contentInput = findViewById(ResIds.contentInput)

        val backBt = findViewById<ImageView>(ResIds.backButton)
        backBt.setOnClickListener {
            finish()
        }

        val submitButton = findViewById<TextView>(ResIds.submitButton)

        submitButton.setOnClickListener {
            switchPanels()
        }
    }

    /**
     * 切换面板 隐藏反馈面板，显示切换后的面板
     *
     */
    private fun switchPanels() {
        findViewById<LinearLayout>(ResIds.feedbackPanel).visibility = View.GONE
        findViewById<LinearLayout>(ResIds.switchedPanel).visibility = View.VISIBLE
    }


}
