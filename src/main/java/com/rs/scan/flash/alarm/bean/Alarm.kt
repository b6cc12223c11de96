package com.rs.scan.flash.alarm.bean

/**
 * One alarm as stored (Gson) by AlarmClockUtils.
 * type 1 = normal alarm: rings at timeInMinutes on the days in [days]
 * (bit 0 = Monday ... bit 6 = Sunday), or once when days == -1.
 * type 2 = interval alarm: first rings on beginDate (month 1-based) at timeInMinutes, then again
 * after every delayTimeMonth months + delayTimeDay days + delayTimeHour hours + delayTimeMinutes minutes.
 */
class Alarm(
    var id: Int = 0,
    var type: Int = 1,
    var timeInMinutes: Int = 0,
    var days: Int = -1,
    var isEnabled: Boolean = true,
    var beginDateYear: Int = 0,
    var beginDateMonth: Int = 0,
    var beginDateDay: Int = 0,
    var delayTimeMonth: Int = 0,
    var delayTimeDay: Int = 0,
    var delayTimeHour: Int = 0,
    var delayTimeMinutes: Int = 0
) : Comparable<Alarm> {

    // The list shows normal alarms by time of day, then interval alarms by start date and time.
    override fun compareTo(other: Alarm): Int = compareValuesBy(this, other,
        { it.type }, { it.beginDateYear }, { it.beginDateMonth }, { it.beginDateDay }, { it.timeInMinutes }, { it.id })
}
