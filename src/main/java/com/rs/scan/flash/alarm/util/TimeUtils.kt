/*
 * Example: at 01:02:03 this gives 3723; the count restarts at 0 every midnight.
 */
package com.rs.scan.flash.alarm.util

import java.util.Calendar

object TimeUtils {
    /** Seconds passed since midnight, so that a count from here is a multiple of 60 on each full minute. */
    fun getPassedSeconds(): Int {
        val c = Calendar.getInstance()
        return c[Calendar.HOUR_OF_DAY] * 3600 + c[Calendar.MINUTE] * 60 + c[Calendar.SECOND]
    }
}
