package com.ralrobex.tooscustomproject

import android.app.Application

/**
 * Holds the running App in a private companion slot.
 */
class App : Application(){

    companion object {
        /**
         * Null until onCreate runs; private, so only App's own code can read it.
         */
        private var instance: App? = null
    }

    override fun onCreate() {
        super.onCreate()
        // 单例
        instance = this
    }

}
