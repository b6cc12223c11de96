/*
 * Posts no notification itself. It only stores a NotificationManager and a
 * NotificationCompat.Builder in static fields for other code to use. Both fields stay null until
 * showNotification runs, so callers must invoke it first. On API 26 and above it registers a
 * low-importance channel named after the app and binds the builder to that channel. Older versions
 * get a builder with no channel.
 */
package com.rs.scan.flash.ext

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.rs.scan.flash.R
import androidx.core.app.NotificationCompat

object FrontNotifyYS {
    @JvmField
    var notificationManager: NotificationManager? = null
    @JvmField
    var builder: NotificationCompat.Builder? = null

    @JvmStatic
    fun showNotification(application: Application) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Calling this again is harmless, because the platform keeps one channel per ID and
        // re-creating an existing one does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android8.0以后必须设置
            val notificationChannel = NotificationChannel(
                ConstansYS.appNotifa,
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager!!.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(
                application,
                ConstansYS.appNotifa
            )  //该方法需要传入Context和channelId这两个参数，对应的就是我们创建的渠道id。
        } else {
            builder = NotificationCompat.Builder(application)
        }
    }
}
