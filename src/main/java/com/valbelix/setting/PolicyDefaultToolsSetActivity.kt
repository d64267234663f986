/*
 * Shows a titled web page. It reads TITLE and CONTENT extras from the intent, shows the title and
 * loads the content string as a URL in the web view. The close button finishes the activity.
 */
package com.valbelix.setting

import android.os.Bundle
import common.BaseActivity
import databinding.PolicyBinding
import res.R
import statusbar.Navigation

class PolicyDefaultToolsSetActivity : BaseActivity() {

    private var binding: PolicyBinding? = null
    fun getBinding(): PolicyBinding {
        return binding!!
    }

    private var title = ""
    private var url = ""

    companion object {
        private val titleExtra = "TITLE"
        private val contentExtra = "CONTENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Navigation.with(this)
            .statusBarColor(R.color.app_primary)
            .fitsSystemWindows(false)
            .init()

        binding = PolicyBinding.inflate(layoutInflater)
        setContentView(getBinding().root)

        if (intent != null) {
            // The string template turns a missing extra into the text "null", so the title shows
            // "null" and loadUrl receives "null".
            title = "${intent.getStringExtra(titleExtra)}"
            url = "${intent.getStringExtra(contentExtra)}"
        }

        getBinding().closeButton.setOnClickListener {
            finish()
        }
        getBinding().titleText.text = title

        getBinding().webView.loadUrl(url)


    }
}
