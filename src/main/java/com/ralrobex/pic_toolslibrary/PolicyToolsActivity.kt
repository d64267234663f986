/*
 * Shows a titled web page. onCreate reads a title and a URL from the launch intent under the
 * companion's extra keys, puts the title in the header and loads the URL in the web view.
 */
package com.ralrobex.pic_toolslibrary

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import databinding.PolicyToolsBinding

open class PolicyToolsActivity : AppCompatActivity() {

    private var binding: PolicyToolsBinding? = null
    private var title: String = ""
    private var url: String = ""

    private fun getBinding(): PolicyToolsBinding {
        return binding!!
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PolicyToolsBinding.inflate(layoutInflater)
        setContentView(getBinding().root)

        intent?.let {
            // toString() on a missing extra gives the text "null", not an empty string. So a
            // missing title is displayed as null, and a missing URL is loaded as that text.
            title = it.getStringExtra(getTitleExtraKey()).toString()
            url = it.getStringExtra(getContentExtraKey()).toString()
        }
        getBinding().backButton.setOnClickListener { onCloseClicked(it) }
        getBinding().titleText.text = title
        getBinding().webView.loadUrl(url)
    }

    companion object {
        private val TITLE_EXTRA = "TITLE"
        private val CONTENT_EXTRA = "CONTENT"

        fun getTitleExtraKey(): String {
            return TITLE_EXTRA
        }

        fun getContentExtraKey(): String {
            return CONTENT_EXTRA
        }
    }
}
