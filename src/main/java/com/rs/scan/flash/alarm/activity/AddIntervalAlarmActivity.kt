/*
 * Edits the alarm handed to actionStart in place. The pickers and fields are filled from it, and
 * save writes them back, stores the alarm, schedules it and tells the listener. Nothing travels in
 * the intent, so actionStart must be called to start the screen.
 */
package com.rs.scan.flash.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.alarm.interfaces.EditAlarmInterface
import com.rs.scan.flash.alarm.util.AlarmClockUtils
import com.rs.scan.flash.alarm.util.Config
import com.rs.scan.flash.ui.base.YSBaseActivity

/** Adds or edits an interval alarm: the start date and time, then the months, days, hours and minutes between rings. */
class AddIntervalAlarmActivity : YSBaseActivity() {

    companion object {
        // The caller's own instance is edited, so the caller schedules exactly what was saved.
        private var alarm: Alarm? = null
        /**
         * Like alarm, this is kept statically until the next actionStart replaces it.
         */
        private var listener: EditAlarmInterface? = null

        fun actionStart(activity: Activity, alarm: Alarm, listener: EditAlarmInterface) {
            this.alarm = alarm
            this.listener = listener
            activity.startActivity(Intent(activity, AddIntervalAlarmActivity::class.java))
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_add_interval_alarm

    override fun initView(savedInstanceState: Bundle?) {
        // When the statics are empty, as after the process was restarted, the screen closes at
        // once.
        val alarm = alarm ?: return finish()
        // DatePicker months start at 0 while Alarm months start at 1; save adds the 1 back.
        findViewById<DatePicker>(R.id.dp_date).updateDate(alarm.beginDateYear, alarm.beginDateMonth - 1, alarm.beginDateDay)
        val timePicker = findViewById<TimePicker>(R.id.tp_time)
        timePicker.setIs24HourView(true)
        timePicker.hour = alarm.timeInMinutes / 60
        timePicker.minute = alarm.timeInMinutes % 60
        findViewById<EditText>(R.id.et_month).setText(alarm.delayTimeMonth.toString())
        findViewById<EditText>(R.id.et_day).setText(alarm.delayTimeDay.toString())
        findViewById<EditText>(R.id.et_hour).setText(alarm.delayTimeHour.toString())
        findViewById<EditText>(R.id.et_minute).setText(alarm.delayTimeMinutes.toString())
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_save).setOnClickListener { save(alarm, timePicker) }
    }

    override fun initData() {
    }

    /**
     * A blank or non-numeric field counts as 0.
     */
    private fun number(id: Int) = findViewById<EditText>(id).text.toString().trim().toIntOrNull() ?: 0

    private fun save(alarm: Alarm, timePicker: TimePicker) {
        val datePicker = findViewById<DatePicker>(R.id.dp_date)
        // Setting type 2 turns any alarm, such as a new one from Config.createNewAlarm, into an
        // interval alarm.
        alarm.type = 2
        alarm.beginDateYear = datePicker.year
        alarm.beginDateMonth = datePicker.month + 1
        alarm.beginDateDay = datePicker.dayOfMonth
        alarm.timeInMinutes = timePicker.hour * 60 + timePicker.minute
        alarm.delayTimeMonth = number(R.id.et_month)
        alarm.delayTimeDay = number(R.id.et_day)
        alarm.delayTimeHour = number(R.id.et_hour)
        alarm.delayTimeMinutes = number(R.id.et_minute)
        alarm.isEnabled = true
        // add appends without checking ids, so the id is looked up first to choose between
        // replacing and appending.
        if (AlarmClockUtils.getAlarmList().any { it.id == alarm.id }) AlarmClockUtils.updateAlarm(alarm)
        else AlarmClockUtils.add(alarm)
        // Scheduled before the list reloads, so the list sees it pending (and shows when it rings).
        Config.scheduleNextIntervalAlarm(alarm, true)
        // With all four intervals 0, the alarm rings only at its start. If that start has already
        // passed, it gets no ring and scheduling only cancels.
        listener?.edit("add_alarm")
        finish()
    }
}
