/*
 * Handles one ring. The alarm is looked up by the id in the intent and a notification is posted.
 * The alarm is then either rescheduled through Config, or switched off and saved.
 */
package com.rs.scan.flash.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.util.AlarmClockUtils
import com.rs.scan.flash.alarm.util.Config
import com.rs.scan.flash.ext.ConstansYS
import com.rs.scan.flash.ui.MainActivityZs

/**
 * Fired by AlarmManager (scheduled by Config): the alarm rings as a notification on its own
 * high-importance channel with the default alarm sound, then the next ring is scheduled.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(Config.ALARM_ID, -1)
        // An unknown id or a switched-off alarm ends here, so a stale broadcast for a deleted or
        // disabled alarm posts nothing.
        val alarm = AlarmClockUtils.getAlarmList().firstOrNull { it.id == id } ?: return
        if (!alarm.isEnabled) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 on. Creating the channel again with the same id does
        // not change the sound it was first made with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(ConstansYS.alarmNotifa,
                "闹钟", NotificationManager.IMPORTANCE_HIGH).apply {
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
            })
        }
        // The request code and the notification id are both the alarm id. Each alarm therefore has
        // its own PendingIntent, and a new ring replaces that alarm's previous notification.
        val open = PendingIntent.getActivity(context, id, Intent(context, MainActivityZs::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, ConstansYS.alarmNotifa)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (alarm.type == 1) "闹钟" else "间隔闹钟")
            .setContentText(String.format("%02d:%02d", alarm.timeInMinutes / 60, alarm.timeInMinutes % 60))
            .setContentIntent(open)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .build()
        manager.notify(id, notification)

        // A repeating alarm is scheduled for its next ring; a one-shot alarm is switched off.
        if (Config.nextRingTime(alarm) != null && !(alarm.type == 1 && alarm.days == -1)) {
            // A once-only normal alarm is excluded explicitly because days -1 matches every day,
            // so nextRingTime would still return tomorrow.
            if (alarm.type == 1) Config.scheduleNextNormalAlarm(alarm, false)
            else Config.scheduleNextIntervalAlarm(alarm, false)
        } else {
            // The bean came freshly from storage, so its change must be saved with updateAlarm.
            alarm.isEnabled = false
            AlarmClockUtils.updateAlarm(alarm)
        }
    }
}
