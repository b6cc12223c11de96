/*
 * Called when a row's switch flips, after isEnabled has already changed.
 */
package com.rs.scan.flash.alarm.interfaces

import com.rs.scan.flash.alarm.bean.Alarm

interface ToggleAlarmInterface {
    fun alarmToggled(alarm: Alarm)
}
