/*
 * Moves work onto the main thread, reusing a single Handler bound to the main looper for every
 * post.
 */
package com.rs.scan.flash.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs now when on the main thread, otherwise posts to it. */
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable finishes before this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
