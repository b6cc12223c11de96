/*
 * Shows short toasts from any thread, using the application context so that no activity has to be
 * alive.
 */
package com.rs.scan.flash.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.rs.scan.flash.app.YSApp

object ToastUtils {

    /** Short toast with the app context; safe from any thread. */
    fun showShort(text: CharSequence?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(YSApp.instance, text, Toast.LENGTH_SHORT).show()
        } else {
            // Posts to the main looper and calls itself there, where the first branch shows the
            // toast.
            Handler(Looper.getMainLooper()).post { showShort(text) }
        }
    }
}
