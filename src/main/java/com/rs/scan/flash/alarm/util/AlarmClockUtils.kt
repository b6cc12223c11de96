/*
 * Every call reads and parses the whole stored list, and each change writes the whole list back.
 */
package com.rs.scan.flash.alarm.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.app.YSApp

/** The alarm list, kept as Gson JSON in SharedPreferences. */
object AlarmClockUtils {
    private const val KEY = "alarm_list"

    private fun prefs() = YSApp.instance.getSharedPreferences("alarm_clock", Context.MODE_PRIVATE)

    fun getAlarmList(): ArrayList<Alarm> {
        // Nothing stored yet gives an empty list. Otherwise each call returns new objects, so
        // edits to them stay unsaved until updateAlarm.
        val json = prefs().getString(KEY, null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<Alarm>>() {}.type)
    }

    private fun save(list: List<Alarm>) {
        prefs().edit().putString(KEY, Gson().toJson(list)).apply()
    }

    fun add(alarm: Alarm) {
        save(getAlarmList().apply { add(alarm) })
    }

    fun updateAlarm(alarm: Alarm) {
        // An id that is not in the list changes nothing; the alarm is not added.
        save(getAlarmList().map { if (it.id == alarm.id) alarm else it })
    }

    fun deleteAlarmList(alarm: Alarm) {
        save(getAlarmList().filter { it.id != alarm.id })
    }
}
