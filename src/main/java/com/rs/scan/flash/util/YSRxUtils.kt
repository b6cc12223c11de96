package com.rs.scan.flash.util

import android.os.SystemClock
import android.view.View

object YSRxUtils {

    private const val INTERVAL = 500L

    /** Click listener that ignores further clicks on the view within 500 ms of the last one. */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = -1L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last < 0 || now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }

    interface OnEvent {
        fun onEventClick()
    }
}
