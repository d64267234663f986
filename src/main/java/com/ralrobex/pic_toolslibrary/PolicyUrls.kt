package com.ralrobex.pic_toolslibrary

abstract class PolicyUrls {

    companion object {

        private var privacyUrl: String = ""
        private var userAgreementUrl: String = ""

        /**
         * The settings screen passes these values to PolicyToolsActivity as its content URL.
         */
        fun getPrivacyUrl(): String {
            return privacyUrl
        }

        fun getUserAgreementUrl(): String {
            return userAgreementUrl
        }
    }
}
