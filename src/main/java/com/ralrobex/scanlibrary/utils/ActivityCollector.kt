package com.ralrobex.scanlibrary.utils

import android.app.Activity

/** The scan screens that have been opened. */
object ActivityCollector {
    val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }
}
