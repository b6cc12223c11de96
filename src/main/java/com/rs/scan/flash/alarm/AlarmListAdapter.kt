/*
 * Binds stored alarms to swipeable rows. ViewBinderHelper tracks each row's open state under the
 * alarm id. Opening a row reports that id to swipeListener, and flipping the switch updates
 * isEnabled and tells the ToggleAlarmInterface. The repeat text comes from repeatText and the
 * time-left text from Config.nextRingTime.
 */
package com.rs.scan.flash.alarm

import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.alarm.interfaces.ToggleAlarmInterface
import com.rs.scan.flash.alarm.util.Config

/** Alarm rows: time, repeat, time left and an on/off switch; swiping a row left reveals tv_del. */
class AlarmListAdapter(private val toggle: ToggleAlarmInterface) :
    BaseQuickAdapter<Alarm, BaseViewHolder>(R.layout.item_alarm_list) {

    /**
     * Open-only-one makes opening a row close any other open row.
     */
    var binderHelper: ViewBinderHelper? = ViewBinderHelper().apply { setOpenOnlyOne(true) }
    private var swipeListener: NsSwipeListener? = null

    interface NsSwipeListener {
        fun selectNsId(alarmId: Int?)
    }

    fun setSwipeListener(l: NsSwipeListener) {
        swipeListener = l
    }

    override fun convert(holder: BaseViewHolder, item: Alarm) {
        val swipe = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        // Binding by id keeps each alarm's open or closed state when holders are recycled.
        binderHelper!!.bind(swipe, item.id.toString())
        swipe.setSwipeListener(object : SwipeRevealLayout.SimpleSwipeListener() {
            override fun onOpened(view: SwipeRevealLayout) {
                swipeListener?.selectNsId(item.id)
            }
        })

        // For example, timeInMinutes 450 shows as 07:30.
        holder.setText(R.id.tv_alarm_time, String.format("%02d:%02d", item.timeInMinutes / 60, item.timeInMinutes % 60))
        holder.setText(R.id.tv_alarm_repeat, repeatText(item))
        val next = if (item.isEnabled) Config.nextRingTime(item) else null
        // Disabled alarms and enabled alarms that will not ring again both show 未开启.
        holder.setText(R.id.tv_alarm_left, if (next == null) "未开启" else "${Config.timeLeftText(next)}后响铃")

        val switch = holder.getView<Switch>(R.id.sw_alarm)
        // The listener is removed before isChecked is set; otherwise rebinding a recycled switch
        // would report a toggle for this alarm.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.isEnabled
        // isEnabled is set before the callback so the receiver sees the new state.
        switch.setOnCheckedChangeListener { _, isChecked ->
            item.isEnabled = isChecked
            toggle.alarmToggled(item)
        }
    }

    private fun repeatText(alarm: Alarm): String {
        if (alarm.type == 1) {
            // days -1 means once and 127, all seven bits, means every day. Otherwise the names of
            // the set bits are joined, so days 5 (bits 0 and 2) gives 周一 周三.
            return when (alarm.days) {
                -1 -> "仅一次"
                127 -> "每天"
                else -> WEEK.filterIndexed { i, _ -> alarm.days and (1 shl i) != 0 }.joinToString(" ")
            }
        }
        val every = (if (alarm.delayTimeMonth > 0) "${alarm.delayTimeMonth}个月" else "") +
            (if (alarm.delayTimeDay > 0) "${alarm.delayTimeDay}天" else "") +
            (if (alarm.delayTimeHour > 0) "${alarm.delayTimeHour}小时" else "") +
            (if (alarm.delayTimeMinutes > 0) "${alarm.delayTimeMinutes}分钟" else "")
        val begin = String.format("%d-%02d-%02d", alarm.beginDateYear, alarm.beginDateMonth, alarm.beginDateDay)
        // The interval parts are joined with zero parts left out; for example, 1 day and 30
        // minutes gives 1天30分钟. With no parts, the alarm rings once at its start.
        return if (every.isEmpty()) "$begin 仅一次" else "${begin}起 每隔$every"
    }

    companion object {
        val WEEK = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    }
}
