/*
 * Process-wide registry of activities behind one shared instance. Activities stay listed from
 * addActivity until finishActivity or popAllActivity removes them, and popAllActivity finishes
 * every listed one at once.
 */
package com.rs.scan.flash.util

import android.app.Activity

/** Keeps the open activities so they can all be closed at once. */
class ActivityUtil private constructor() {

    /**
     * Holds strong references, so a listed activity stays in memory until it is removed here.
     */
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /** Forgets the activity, finishing it if it is not finishing already. */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    /** Finishes every open activity. */
    fun popAllActivity() {
        // The loop runs over a copy, so a finish that changes the list cannot disturb the
        // iteration.
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityUtil()

        @JvmStatic
        fun getInstance(): ActivityUtil = instance
    }
}
