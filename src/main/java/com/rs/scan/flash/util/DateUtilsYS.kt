/*
 * Formats millisecond times and counts calendar days, both in the device's default time zone.
 */
package com.rs.scan.flash.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtilsYS {

    /** "yyyy-MM-dd HH:mm:ss" of the time in ms. */
    fun convertMsToDate1(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ms))

    /** Calendar days from date1 to date2 (negative when date2 is earlier). */
    fun differentDays(date1: Date, date2: Date): Int {
        fun dayStart(d: Date) = Calendar.getInstance().apply {
            time = d
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // Both ends are moved to midnight and the gap is rounded, so a 23- or 25-hour day at a
        // clock change still counts as one. For example, 23:59 to 00:01 the next day gives 1.
        return Math.round((dayStart(date2) - dayStart(date1)) / 86_400_000.0).toInt()
    }
}
