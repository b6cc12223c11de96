/*
 * Works out when each alarm rings next and hands that time to AlarmManager. For a normal alarm,
 * nextRingTime tries today and the following seven days for a matching weekday; for an interval
 * alarm, it steps forward from the start. schedule registers or cancels a PendingIntent keyed by
 * the alarm id, and cancelAlarmClock rebuilds that same PendingIntent to cancel it.
 */
package com.rs.scan.flash.alarm.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.rs.scan.flash.alarm.AlarmReceiver
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.app.YSApp
import com.rs.scan.flash.ui.MainActivityZs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Scheduling of the alarms through AlarmManager; each ring is delivered to AlarmReceiver. */
object Config {
    const val ALARM_ID = "alarm_id"

    private val context: Context get() = YSApp.instance
    private val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** Minutes since midnight now. */
    val currentDayMinutes: Int
        get() = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }

    /** The next alarm pending in AlarmManager, or "" when none is. */
    val nextAlarm: String
        get() = alarmManager.nextAlarmClock?.triggerTime?.let {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(it)
        } ?: ""

    /** A new normal alarm for the current time, ringing once; the add screens fill it in. */
    fun createNewAlarm(): Alarm {
        val c = Calendar.getInstance()
        // New ids are one above the highest stored id, or 1 for an empty list.
        val id = (AlarmClockUtils.getAlarmList().maxOfOrNull { it.id } ?: 0) + 1
        return Alarm(id, 1, currentDayMinutes, -1, true,
            c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH])
    }

    /** When the alarm rings next, or null when it will not ring again. */
    fun nextRingTime(alarm: Alarm): Long? {
        val now = System.currentTimeMillis()
        val c = Calendar.getInstance()
        if (alarm.type == 1) {
            c[Calendar.HOUR_OF_DAY] = alarm.timeInMinutes / 60
            c[Calendar.MINUTE] = alarm.timeInMinutes % 60
            c[Calendar.SECOND] = 0
            c[Calendar.MILLISECOND] = 0
            // Eight days are tried, today through the same weekday next week, so a weekly alarm
            // whose time has already passed today is found seven days on.
            for (i in 0..7) {
                if (i > 0) c.add(Calendar.DAY_OF_MONTH, 1)
                // Monday is bit 0 ... Sunday is bit 6
                val dayBit = 1 shl ((c[Calendar.DAY_OF_WEEK] + 5) % 7)
                // DAY_OF_WEEK has Sunday as 1 and Monday as 2, so adding 5 and taking mod 7 maps
                // Monday to 0 and Sunday to 6. days -1 matches any day.
                if (c.timeInMillis > now && (alarm.days == -1 || alarm.days and dayBit != 0)) return c.timeInMillis
            }
            return null
        }
        c.clear()
        c.set(alarm.beginDateYear, alarm.beginDateMonth - 1, alarm.beginDateDay,
            alarm.timeInMinutes / 60, alarm.timeInMinutes % 60)
        if (c.timeInMillis > now) return c.timeInMillis
        // The step counts days, hours and minutes in milliseconds; months vary in length, so the
        // calendar adds them below.
        val step = ((alarm.delayTimeDay * 24L + alarm.delayTimeHour) * 60 + alarm.delayTimeMinutes) * 60_000
        if (alarm.delayTimeMonth <= 0) {
            if (step <= 0) return null
            // Example: start 08:00, step 90 minutes, now 10:00. Then 120 / 90 = 1, plus 1 gives
            // two steps, so the result is 11:00. A now that falls exactly on a ring still moves to
            // the next one.
            return c.timeInMillis + ((now - c.timeInMillis) / step + 1) * step
        }
        // With months, each round adds the months and then the fixed step, until the time is past
        // now.
        while (c.timeInMillis <= now) {
            c.add(Calendar.MONTH, alarm.delayTimeMonth)
            c.timeInMillis += step
        }
        return c.timeInMillis
    }

    fun scheduleNextNormalAlarm(alarm: Alarm, showToast: Boolean) = schedule(alarm, showToast)

    fun scheduleNextIntervalAlarm(alarm: Alarm, showToast: Boolean) = schedule(alarm, showToast)

    private fun schedule(alarm: Alarm, showToast: Boolean) {
        val time = nextRingTime(alarm)
        if (time == null) {
            // Cancelling on a null time also removes any earlier registration, so an alarm that
            // will not ring again stays silent.
            cancelAlarmClock(alarm)
            return
        }
        val show = PendingIntent.getActivity(context, alarm.id, Intent(context, MainActivityZs::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        try {
            // setAlarmClock lets the system show the upcoming alarm; tapping it there uses the
            // show intent, which opens MainActivityZs.
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(time, show), pendingIntent(alarm))
        } catch (e: SecurityException) {
            // Exact alarms not allowed (Android 12+ without the user's consent): ring inexactly.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent(alarm))
        }
        if (showToast) Toast.makeText(context, "闹钟将在${timeLeftText(time)}后响铃", Toast.LENGTH_SHORT).show()
    }

    /** The time until [time], as "X天X小时X分钟" (minutes rounded up). */
    fun timeLeftText(time: Long): String {
        // Adding 59,999 rounds up: 90 seconds left gives 2 minutes, and 1,500 minutes gives
        // 1天1小时0分钟.
        val minutes = (time - System.currentTimeMillis() + 59_999) / 60_000
        return (if (minutes >= 1440) "${minutes / 1440}天" else "") +
            (if (minutes % 1440 >= 60) "${minutes % 1440 / 60}小时" else "") + "${minutes % 60}分钟"
    }

    fun cancelAlarmClock(alarm: Alarm) {
        alarmManager.cancel(pendingIntent(alarm))
    }

    /**
     * The request code is the alarm id, so alarms get separate PendingIntents; FLAG_UPDATE_CURRENT
     * refreshes the extra when one is reused.
     */
    private fun pendingIntent(alarm: Alarm): PendingIntent =
        PendingIntent.getBroadcast(context, alarm.id,
            Intent(context, AlarmReceiver::class.java).putExtra(ALARM_ID, alarm.id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
