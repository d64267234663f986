/*
 * Shows a titled web page like the default policy screen. It also raises the header and close
 * button above the web view and puts the title in two text views. It attaches a WebViewClient that
 * runs a script on each finished page. The companion exposes the extra keys so callers can build
 * intents this activity reads.
 */
package com.valbelix.setting

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import common.BaseActivity
import databinding.PolicyBinding
import res.R
import statusbar.Navigation

class PolicyToolsSetActivity : BaseActivity() {

    private var binding: PolicyBinding? = null
    fun getBinding(): PolicyBinding {
        return binding!!
    }

    private var title = ""
    private var url = ""

    companion object {
        private val titleExtra = "TITLE"
        private val contentExtra = "CONTENT"

        /**
         * Callers such as the splash screen use these accessors, so both sides agree on the extra
         * names.
         */
        public fun getTitleExtraKey(): String {
            return titleExtra
        }
        public fun getContentExtraKey(): String {
            return contentExtra
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Navigation.with(this)
            .statusBarColor(R.color.app_primary)
            .fitsSystemWindows(false)
            .init()

        binding = PolicyBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        // bringToFront reorders children in the parent, so the header and close button draw above
        // the web view.
        getBinding().header.bringToFront()
        getBinding().closeButton.visibility = View.VISIBLE
        getBinding().closeButton.bringToFront()
        if (intent != null) {
            // A missing extra becomes the literal text "null" through the string template.
            title = "${intent.getStringExtra(titleExtra)}"
            url = "${intent.getStringExtra(contentExtra)}"
        }

        getBinding().closeButton.setOnClickListener {
            finish()
        }
        getBinding().titleText.text = title
        getBinding().subtitleText.text = title

        getBinding().webView.loadUrl(url)
        // Without this client, the page-finished script below would not run.
        getBinding().webView.webViewClient = PolicyWebViewClient()


    }

    open class PolicyWebViewClient : WebViewClient() {

        /**
         * The script prepends a style rule that sizes images to 30%. It wraps the head and body
         * markup of the loaded page and passes the whole string to window.HTMLOUT.processHTML.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            // 注入 JavaScript 代码来获取网页内容
            view?.loadUrl("javascript:window.HTMLOUT.processHTML('<head>' + '<style>img{width:30% !important;height:30% !important;}</style>' + document.getElementsByTagName('head')[0].innerHTML + '</head>' + '<body>' + document.getElementsByTagName('body')[0].innerHTML + '</body>');");
        }

    }
}
