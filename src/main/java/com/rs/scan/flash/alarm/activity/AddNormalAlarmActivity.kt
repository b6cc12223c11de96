/*
 * Edits the alarm handed to actionStart in place. The time picker and day boxes are filled from
 * it, and save writes them back as a type 1 alarm, stores and schedules it, and tells the
 * listener.
 */
package com.rs.scan.flash.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TimePicker
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.alarm.interfaces.EditAlarmInterface
import com.rs.scan.flash.alarm.util.AlarmClockUtils
import com.rs.scan.flash.alarm.util.Config
import com.rs.scan.flash.ui.base.YSBaseActivity

/** Adds or edits a normal alarm: the time of day and the repeat days (none chosen = once). */
class AddNormalAlarmActivity : YSBaseActivity() {

    companion object {
        // The caller's own instance is edited, so the caller schedules exactly what was saved.
        private var alarm: Alarm? = null
        private var listener: EditAlarmInterface? = null

        fun actionStart(activity: Activity, alarm: Alarm, listener: EditAlarmInterface) {
            this.alarm = alarm
            this.listener = listener
            activity.startActivity(Intent(activity, AddNormalAlarmActivity::class.java))
        }
    }

    /**
     * Box i stands for bit i of days, so cb_day1 is bit 0.
     */
    private val dayIds = intArrayOf(R.id.cb_day1, R.id.cb_day2, R.id.cb_day3, R.id.cb_day4,
        R.id.cb_day5, R.id.cb_day6, R.id.cb_day7)

    override fun setLayoutId(): Int = R.layout.activity_add_normal_alarm

    override fun initView(savedInstanceState: Bundle?) {
        // Without the statics set by actionStart, the screen closes at once.
        val alarm = alarm ?: return finish()
        val timePicker = findViewById<TimePicker>(R.id.tp_time)
        timePicker.setIs24HourView(true)
        timePicker.hour = alarm.timeInMinutes / 60
        timePicker.minute = alarm.timeInMinutes % 60
        // days -1 has every bit set, so it is tested first; otherwise a once-only alarm would tick
        // all seven boxes.
        dayIds.forEachIndexed { i, id ->
            findViewById<CheckBox>(id).isChecked = alarm.days != -1 && alarm.days and (1 shl i) != 0
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_save).setOnClickListener { save(alarm, timePicker) }
    }

    override fun initData() {
    }

    private fun save(alarm: Alarm, timePicker: TimePicker) {
        var days = 0
        // For example, ticking boxes 1 and 3 gives bits 0 and 2, so days is 5.
        dayIds.forEachIndexed { i, id -> if (findViewById<CheckBox>(id).isChecked) days = days or (1 shl i) }
        alarm.type = 1
        alarm.timeInMinutes = timePicker.hour * 60 + timePicker.minute
        // No box ticked stores -1, the once-only value; all seven ticked stores 127, which the
        // list shows as 每天.
        alarm.days = if (days == 0) -1 else days
        alarm.isEnabled = true
        // add does not check ids, so an alarm that is already stored is replaced instead.
        if (AlarmClockUtils.getAlarmList().any { it.id == alarm.id }) AlarmClockUtils.updateAlarm(alarm)
        else AlarmClockUtils.add(alarm)
        // Scheduled before the list reloads, so the list sees it pending (and shows when it rings).
        Config.scheduleNextNormalAlarm(alarm, true)
        listener?.edit("add_alarm")
        finish()
    }
}
