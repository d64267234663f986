/*
 * Holds fixed user agreement and privacy policy addresses in its companion and hands them out
 * through getters. The settings screen passes them to PolicyToolsActivity.
 */
package com.ralrobex.pic_toolslibrary

abstract class PolicyUrls {

    companion object {

        private var privacyUrl: String = "https://api.agreements.example/agreement/app/privacy"
        private var userAgreementUrl: String = "https://api.agreements.example/agreement/app/user"

        fun getPrivacyUrl(): String {
            return privacyUrl
        }

        fun getUserAgreementUrl(): String {
            return userAgreementUrl
        }
    }
}
