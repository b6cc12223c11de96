package com.rs.scan.flash.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.activity.AddIntervalAlarmActivity
import com.rs.scan.flash.alarm.activity.AddNormalAlarmActivity
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.alarm.util.AlarmClockUtils
import com.rs.scan.flash.alarm.util.Config
import com.rs.scan.flash.idle
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.mainTab
import com.rs.scan.flash.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Adding, editing, switching and deleting alarms on the 闹钟 tab, their ring, and the scheduling rules. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val scheduled get() =
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /** Opens the 闹钟 tab of the main screen; returns the screen and the tab's view. */
    private fun alarmTab() = mainTab<AlarmClockFragment>(R.id.ll_five)

    private fun row(v: View, i: Int = 0): View {
        val list = v.findViewById<RecyclerView>(R.id.rcv_alarm_list)
        waitUntil { list.childCount > i }
        return list.getChildAt(i)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Today (or [days] from today) at [minutes] past midnight. */
    private fun at(minutes: Int, days: Int = 0): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, minutes / 60); set(Calendar.MINUTE, minutes % 60)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun dayBit(c: Calendar) = 1 shl ((c[Calendar.DAY_OF_WEEK] + 5) % 7)

    @Test
    fun addNormalAlarm() {
        val (main, v) = alarmTab()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ll_alarm_empty).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.rcv_alarm_list).visibility)
        v.findViewById<View>(R.id.bt_alarm).performClick()
        v.findViewById<View>(R.id.iv_normal_alarm_clock_type).performClick()
        val add = Robolectric.buildActivity(AddNormalAlarmActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<TimePicker>(R.id.tp_time).apply { hour = 7; minute = 30 }
        add.findViewById<CheckBox>(R.id.cb_day1).isChecked = true
        add.findViewById<CheckBox>(R.id.cb_day7).isChecked = true
        add.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(add.isFinishing)

        val saved = AlarmClockUtils.getAlarmList().single()
        assertEquals(listOf(1, 7 * 60 + 30, 1 or 64, 1), listOf(saved.type, saved.timeInMinutes, saved.days, if (saved.isEnabled) 1 else 0))
        assertEquals(Config.nextRingTime(saved), scheduled.single().triggerAtTime)
        assertEquals(View.GONE, v.findViewById<View>(R.id.ll_alarm_empty).visibility)
        assertEquals(listOf("07:30", "周一 周日"), listOf(text(row(v), R.id.tv_alarm_time), text(row(v), R.id.tv_alarm_repeat)))
        val list = v.findViewById<RecyclerView>(R.id.rcv_alarm_list) // the add button covers no row
        assertTrue(!list.clipToPadding && list.paddingBottom > v.findViewById<View>(R.id.bt_alarm).height)
    }

    @Test
    fun addIntervalAlarm() {
        val (main, v) = alarmTab()
        v.findViewById<View>(R.id.bt_alarm).performClick()
        v.findViewById<View>(R.id.iv_interval_alarm_clock_type).performClick()
        val add = Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<TimePicker>(R.id.tp_time).apply { hour = 0; minute = 0 } // today 00:00 has begun
        add.findViewById<EditText>(R.id.et_day).setText("2")
        add.findViewById<EditText>(R.id.et_hour).setText("3")
        add.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(add.isFinishing)

        val saved = AlarmClockUtils.getAlarmList().single()
        assertEquals(listOf(2, 0, 2, 3, 0), listOf(saved.type, saved.delayTimeMonth, saved.delayTimeDay, saved.delayTimeHour, saved.delayTimeMinutes))
        assertEquals(at(0).timeInMillis + (2 * 24 + 3) * 3_600_000L, scheduled.single().triggerAtTime)
        assertTrue(text(row(v), R.id.tv_alarm_repeat).endsWith("起 每隔2天3小时"))
    }

    @Test
    fun tapARowToEditIt() {
        AlarmClockUtils.add(Alarm(id = 4, type = 1, timeInMinutes = 8 * 60, days = 127))
        val (main, v) = alarmTab()
        row(v).findViewById<View>(R.id.rl_item_all).performClick()
        val edit = Robolectric.buildActivity(AddNormalAlarmActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val time = edit.findViewById<TimePicker>(R.id.tp_time)
        assertEquals(8, time.hour)
        time.hour = 9
        edit.findViewById<View>(R.id.tv_save).performClick()

        assertEquals(9 * 60, AlarmClockUtils.getAlarmList().single().timeInMinutes)
        assertEquals(at(9 * 60, if (at(9 * 60).timeInMillis > System.currentTimeMillis()) 0 else 1).timeInMillis,
            scheduled.single().triggerAtTime)
        assertEquals("09:00", text(row(v), R.id.tv_alarm_time))
    }

    @Test
    fun switchOffAndOnThenSwipeToDelete() {
        AlarmClockUtils.add(Alarm(id = 5, type = 1, timeInMinutes = 8 * 60, days = 127))
        val (_, v) = alarmTab()
        row(v).findViewById<View>(R.id.sw_alarm).performClick()
        assertFalse(AlarmClockUtils.getAlarmList().single().isEnabled)
        assertTrue(scheduled.isEmpty())
        assertEquals("未开启", text(row(v), R.id.tv_alarm_left))
        row(v).findViewById<View>(R.id.sw_alarm).performClick()
        assertTrue(AlarmClockUtils.getAlarmList().single().isEnabled)
        assertEquals(1, scheduled.size)

        // Swipe the row to the left: its delete button comes out.
        val swipe = row(v)
        val (w, y) = swipe.width.toFloat() to swipe.height / 2f
        listOf(MotionEvent.ACTION_DOWN to w - 10, MotionEvent.ACTION_MOVE to w - 60, MotionEvent.ACTION_MOVE to 10f,
            MotionEvent.ACTION_UP to 10f).forEach { (action, x) ->
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        idle()
        assertTrue(swipe.findViewById<View>(R.id.rl_item_all).translationX < 0)
        swipe.findViewById<View>(R.id.tv_del).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否删除该闹钟", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_sure).performClick()

        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        assertTrue(scheduled.isEmpty())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ll_alarm_empty).visibility)
    }

    @Test
    fun pastOneShotAlarmsAreSwitchedOffWhenTheListLoads() {
        val yesterday = at(0, -1)
        fun interval(id: Int, everyDays: Int) = Alarm(id, 2, 0, -1, true, yesterday[Calendar.YEAR],
            yesterday[Calendar.MONTH] + 1, yesterday[Calendar.DAY_OF_MONTH], delayTimeDay = everyDays)
        listOf(Alarm(1, 1, 0, -1), Alarm(2, 1, 0, 127), interval(3, 0), interval(4, 1)).forEach { AlarmClockUtils.add(it) }
        alarmTab()
        assertEquals(listOf(false, true, false, true), AlarmClockUtils.getAlarmList().sortedBy { it.id }.map { it.isEnabled })
    }

    @Test
    fun aFiredAlarmRingsAsANotificationAndTheNextRingIsScheduled() {
        val daily = Alarm(id = 3, type = 1, timeInMinutes = 0, days = 127)
        val once = Alarm(id = 6, type = 1, timeInMinutes = 0, days = -1)
        listOf(daily, once).forEach { AlarmClockUtils.add(it); Config.scheduleNextNormalAlarm(it, false) }
        scheduled.toList().forEach { shadowOf(app.getSystemService(AlarmManager::class.java)).fireAlarm(it) }
        idle()

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(2, notifications.size)
        assertTrue(notifications.all { it.channelId == "alarm" && it.category == Notification.CATEGORY_ALARM })
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("alarm")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(AudioAttributes.USAGE_ALARM, channel.audioAttributes.usage)
        assertEquals(at(0, 1).timeInMillis, scheduled.single().triggerAtTime) // the daily one again
        assertFalse(AlarmClockUtils.getAlarmList().first { it.id == 6 }.isEnabled) // the one-shot is done
    }

    @Test
    fun nextRingOfWeeklyAndOnceAlarms() {
        fun ring(days: Int) = Config.nextRingTime(Alarm(type = 1, timeInMinutes = 0, days = days))
        // 00:00 today has passed: a weekly alarm on today's weekday rings next week, across the week end
        assertEquals(at(0, 7).timeInMillis, ring(dayBit(at(0))))
        assertEquals(at(0, 1).timeInMillis, ring(dayBit(at(0, 1))))
        assertEquals(at(0, 3).timeInMillis, ring(dayBit(at(0, 5)) or dayBit(at(0, 3))))
        assertEquals(at(0, 1).timeInMillis, ring(-1)) // once: the next 00:00
    }

    @Test
    fun nextRingOfIntervalAlarms() {
        fun begin(c: Calendar, month: Int = 0, day: Int = 0, hour: Int = 0, minute: Int = 0) = Alarm(type = 2,
            timeInMinutes = c[Calendar.HOUR_OF_DAY] * 60 + c[Calendar.MINUTE], beginDateYear = c[Calendar.YEAR],
            beginDateMonth = c[Calendar.MONTH] + 1, beginDateDay = c[Calendar.DAY_OF_MONTH],
            delayTimeMonth = month, delayTimeDay = day, delayTimeHour = hour, delayTimeMinutes = minute)
        val tomorrow = at(0, 1)
        assertEquals(tomorrow.timeInMillis, Config.nextRingTime(begin(tomorrow, day = 3))) // not begun: its start
        val tenDaysAgo = at(0, -10)
        assertEquals(tenDaysAgo.timeInMillis + 12 * 86_400_000L, Config.nextRingTime(begin(tenDaysAgo, day = 3)))
        assertEquals(tenDaysAgo.timeInMillis + 11 * 86_400_000L,
            Config.nextRingTime(begin(tenDaysAgo, day = 5, hour = 12)))
        val firstOfLastMonth = at(0).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        val firstOfNextMonth = (firstOfLastMonth.clone() as Calendar).apply { add(Calendar.MONTH, 2) }
        assertEquals(firstOfNextMonth.timeInMillis, Config.nextRingTime(begin(firstOfLastMonth, month = 1)))
        assertNull(Config.nextRingTime(begin(tenDaysAgo))) // no interval: it rang once
    }
}
