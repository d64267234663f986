package com.ralrobex.tooscustomproject

import android.app.Application

/**
 * Holds the running App in a companion slot.
 */
open class App : Application(){

    companion object {
        /**
         * Null until onCreate runs; only App's own code sets it.
         */
        var instance: App? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // 单例
        instance = this
    }

}
