/*
 * Shows the stored alarms in a list and lets the user add, edit, toggle and delete normal or
 * interval alarms, keeping each alarm's scheduling in step with whether it is enabled. Each resume
 * reloads the list from AlarmClockUtils, switches off alarms that have already run out, and
 * restarts a one-second ticker that repaints the rows. New or tapped alarms are kept in the shared
 * alarm field and handed to an editor activity, which reports back through edit() so the list
 * reloads and the alarm is scheduled again. Swiped rows are remembered in swipedAlarmId and closed
 * before most other actions.
 */
package com.rs.scan.flash.alarm

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.activity.AddIntervalAlarmActivity
import com.rs.scan.flash.alarm.activity.AddNormalAlarmActivity
import com.rs.scan.flash.alarm.bean.Alarm
import com.rs.scan.flash.alarm.interfaces.EditAlarmInterface
import com.rs.scan.flash.alarm.interfaces.ToggleAlarmInterface
import com.rs.scan.flash.alarm.util.AlarmClockUtils
import com.rs.scan.flash.alarm.util.Config
import com.rs.scan.flash.alarm.util.TimeUtils
import com.rs.scan.flash.ui.base.YSBaseFragment
import com.rs.scan.flash.util.DateUtilsYS
import com.rs.scan.flash.util.YSStatusBarUtil
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class AlarmClockFragment : YSBaseFragment(), ToggleAlarmInterface,
    EditAlarmInterface {
    /**
     * Created in initView, so it is null before then; that is why most calls go through ?.
     */
    private var TTAlarmListAdapter: AlarmListAdapter? = null
    /**
     * The alarm last picked for adding, editing or deleting; edit() and toEditAlarm() force-unwrap
     * it, so it must be set before either runs.
     */
    private var alarm: Alarm? = null
    /**
     * String id of the last swiped row, set by the adapter's swipe listener and read when open
     * rows are closed.
     */
    private var swipedAlarmId: String? = null
    /**
     * Seeded from TimeUtils.getPassedSeconds() in onResume and counted up once per tick, so a
     * value divisible by 60 marks a minute boundary.
     */
    private var passedSeconds: Int = 0
    private val ONE_SECOND: Long = 1000
    /**
     * Backs the adapter; click positions index straight into it, so setupAlarms replaces this list
     * and the adapter's data together.
     */
    private var alarms: ArrayList<Alarm> = ArrayList<Alarm>()
    private val updateHandler: Handler = Handler()

    /**
     * Supplies today's year, month and day to the interval-alarm check in setupAlarms.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")

    private var now: String = ""

    private val strStartTime: String = "23:55:00"
    private val strEndTime: String = "23:59:59"

    companion object {
        var drawer_layout: DrawerLayout? = null
        /**
         * Stores the drawer in a companion field shared by every instance, then returns a fresh
         * fragment.
         */
        fun newInstance(layout: DrawerLayout): AlarmClockFragment {
            drawer_layout = layout
            return AlarmClockFragment()
        }
    }

    /**
     * Collapses the add menu: hides both alarm-type choices and shows the add icon again.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmGone() {
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility =
            GONE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility =
            GONE
        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility =
            GONE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility =
            GONE

        requireView().findViewById<ImageView>(R.id.bt_alarm).setImageDrawable(
            resources.getDrawable(
                R.mipmap.iv_alarm_add,
                null
            )
        )
    }

    /**
     * Expands the add menu and swaps the button to the close icon, so the same button can collapse
     * it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmVisible() {
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility =
            VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility =
            VISIBLE
        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility =
            VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility =
            VISIBLE

        requireView().findViewById<ImageView>(R.id.bt_alarm).setImageDrawable(
            resources.getDrawable(
                R.mipmap.iv_close_translation,
                null
            )
        )
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_alarm_list
    }

    override fun initData() {
    }

    /**
     * Enabled type-1 alarms use normal scheduling and every other enabled type uses interval
     * scheduling; a disabled alarm is cancelled.
     */
    private fun checkAlarmState(alarm: Alarm) {
        if (alarm.isEnabled) {
            if (alarm.type == 1) {
                Config.scheduleNextNormalAlarm(alarm, false)
            } else {
                Config.scheduleNextIntervalAlarm(alarm, false)
            }
        } else Config.cancelAlarmClock(alarm)
    }


    /**
     * Reloads alarms from storage and chooses between the list and the empty placeholder; the
     * expiry pass below only runs when Config.nextAlarm is empty.
     */
    private fun setupAlarms() {
        alarms = AlarmClockUtils.getAlarmList()
        if (alarms.size <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = GONE
            // Ordering comes from Alarm's own comparison.
            alarms.sort()
            // With no alarm pending, disable one-shot alarms whose time has already passed
            if (Config.nextAlarm.isEmpty()) {
                for (alarm in alarms) {
                    if (alarm.type == 1) {
                        if (alarm.days == -1) {
                            if (alarm.isEnabled && alarm.timeInMinutes <= Config.currentDayMinutes
                            ) {
                                alarm.isEnabled = false
                                AlarmClockUtils.updateAlarm(alarm)
                            }
                        }
                    } else if (alarm.type == 2) {
                        val days = DateUtilsYS.differentDays(
                            Date(
                                calendar[Calendar.YEAR],
                                calendar[Calendar.MONTH] + 1,
                                calendar[Calendar.DAY_OF_MONTH]
                            ), Date(
                                alarm.beginDateYear,
                                alarm.beginDateMonth, alarm.beginDateDay
                            )
                        )
                        // Converts the day gap to minutes, 1440 per day; if differentDays gives 2,
                        // allMinute is 2880.
                        val allMinute = 60 * 24 * days
                        // Minutes from now until the interval alarm's start
                        val last = alarm.timeInMinutes - Config.currentDayMinutes + allMinute
                        // With no delay set, an interval alarm whose start has arrived is switched
                        // off. For an alarm at 480 (08:00) on today's date checked at 600 minutes,
                        // last = 480 - 600 + 0 = -120, so it is disabled; if the gap were 2 days,
                        // last = 2760 and it would stay on.
                        if (alarm.delayTimeMonth <= 0 && alarm.delayTimeDay <= 0
                            && alarm.delayTimeHour <= 0 && alarm.delayTimeMinutes <= 0
                            && alarm.isEnabled && last <= 0
                        ) {
                            alarm.isEnabled = false
                            AlarmClockUtils.updateAlarm(alarm)
                        }
                    }
                }
            }
            TTAlarmListAdapter?.setNewInstance(alarms)
            TTAlarmListAdapter?.notifyDataSetChanged()
        }
    }

    fun toEditAlarm() {
        // Type 1 opens the normal editor and anything else opens the interval editor; this
        // fragment is passed as the EditAlarmInterface the editor calls back.
        if (alarm!!.type == 1) {
            AddNormalAlarmActivity.actionStart(activity!!, alarm!!, this)
        } else {
            AddIntervalAlarmActivity.actionStart(activity!!, alarm!!, this)
        }
    }

    // Ticks every second and refreshes the list on each full minute
    private fun updateCurrentTime() {
        // Repaints only on whole minutes, e.g. passedSeconds 120 triggers a repaint but 121 does
        // not.
        if (passedSeconds % 60 == 0) TTAlarmListAdapter?.notifyDataSetChanged()
        updateHandler.postDelayed(Runnable {
            passedSeconds++
            updateCurrentTime()
        }, ONE_SECOND)
    }

    /**
     * Called by the adapter when a row's switch changes: saves the new state first, then schedules
     * or cancels the alarm to match it.
     */
    override fun alarmToggled(alarm: Alarm) {
        AlarmClockUtils.updateAlarm(alarm)
        checkAlarmState(alarm)
        TTAlarmListAdapter?.notifyDataSetChanged()
    }

    fun closeAlarmClockSwipeId() {
        // Skipped until some row has been swiped.
        if (!TextUtils.isEmpty(swipedAlarmId))
            TTAlarmListAdapter?.binderHelper!!.closeLayout(swipedAlarmId)
    }

    /**
     * Only "delete_alarm" and "add_alarm" are handled; any other status is ignored.
     */
    override fun edit(status: String) {
        when (status) {
            "delete_alarm" -> {
                // Marking the alarm disabled makes checkAlarmState take the cancel branch for the
                // deleted alarm.
                alarm!!.isEnabled = false
                setupAlarms()
                checkAlarmState(alarm!!)
            }
            "add_alarm" -> {
                setupAlarms()
                checkAlarmState(alarm!!)
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        // Pads the top bar for the status bar and switches it to dark icons.
        YSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_alarm_clock_top)
        )
        YSStatusBarUtil.darkMode(requireActivity(), true)

        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        TTAlarmListAdapter = AlarmListAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).adapter =
            TTAlarmListAdapter
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY

        // Which way the menu toggles is read from the interval label's visibility, since both type
        // choices are always shown or hidden together.
        requireView().findViewById<ImageView>(R.id.bt_alarm).onClick {
            closeAlarmClockSwipeId()
            if (requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility == VISIBLE) {
                addAlarmGone()
            } else {
                addAlarmVisible()
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type)
            .onClick {
                // A new alarm goes into the shared field so edit("add_alarm") can schedule it once
                // the editor returns.
                alarm = Config.createNewAlarm()
                AddNormalAlarmActivity
                    .actionStart(activity!!, alarm!!, this@AlarmClockFragment)
                closeAlarmClockSwipeId()
            }

        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type)
            .onClick {
                alarm = Config.createNewAlarm()
                AddIntervalAlarmActivity
                    .actionStart(activity!!, alarm!!, this@AlarmClockFragment)
                closeAlarmClockSwipeId()
            }
        // Only these two child views send clicks to the listener below.
        TTAlarmListAdapter?.addChildClickViewIds(R.id.tv_del)
        TTAlarmListAdapter?.addChildClickViewIds(R.id.rl_item_all)

        TTAlarmListAdapter?.setOnItemChildClickListener(
            OnItemChildClickListener { _, view, position ->
                TTAlarmListAdapter!!.binderHelper!!.closeLayout(alarms[position].id.toString())
                if (view.id == R.id.tv_del) {
                    MobclickAgent.onEvent(requireActivity(), "Delete_Alarm")
                    // Asks for confirmation before the alarm is removed.
                    DeleteReminderDialog(
                        requireActivity(), "是否删除该闹钟"
                    ).apply {
                        setSuListen(object : DeleteReminderDialog.Linsten {
                            override fun onClick() {
                                // Kept in the shared field before the list reloads, since edit()
                                // needs it to cancel the alarm after alarms is replaced.
                                alarm = alarms[position]
                                AlarmClockUtils.deleteAlarmList(alarms[position])
                                edit("delete_alarm")
                            }
                        })
                    }.show()
                } else if (view.id == R.id.rl_item_all) {
                    // Tapping anywhere else on the row opens the editor for that alarm.
                    alarm = alarms[position]
                    toEditAlarm()
                }
            })

        TTAlarmListAdapter?.setSwipeListener(object : AlarmListAdapter.NsSwipeListener {
            // Remembers which row was swiped open so closeAlarmClockSwipeId can close it later.
            override fun selectNsId(alarmId: Int?) {
                swipedAlarmId = alarmId.toString()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticker once the view is gone, because its callbacks touch the adapter.
        updateHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the minute counter from the current time so repaints stay on real minute
        // boundaries.
        passedSeconds = TimeUtils.getPassedSeconds()
        setupAlarms()
        // Drop the previous resume's ticker so only one runs.
        updateHandler.removeCallbacksAndMessages(null)
        updateCurrentTime()
    }

    /**
     * Leaves the screen with no row swiped open and the add menu collapsed.
     */
    override fun onStop() {
        super.onStop()
        closeAlarmClockSwipeId()
        addAlarmGone()
    }
}
