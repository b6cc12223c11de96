/*
 * Checks notification permission at two levels. One is the app-wide switch, read through
 * NotificationManagerCompat. The other is a single channel's importance on Android O and later,
 * where channels exist.
 */
package com.rs.scan.flash.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * 通知权限检查
 */
object NotificationsUtils {

    /** The app's notifications as a whole are switched on. */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * The channel is not blocked. A channel that was never created cannot be blocked by the user,
     * so it counts as enabled (it is created with its own importance when first posted on).
     */
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        // Before Android O there are no channels, so only the app-wide switch applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return true
        // Only IMPORTANCE_NONE means the user blocked the channel; any other importance counts as
        // enabled.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
