// Stand-in for JPush's cn.jpush.android.service.WakedResultReceiver (the JPush Android SDK is not
// served): a broadcast receiver that hands each wake broadcast to onWake with its wake type.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class WakedResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        onWake(intent.getIntExtra(EXTRA_WAKE_TYPE, 0))
    }

    open fun onWake(wakeType: Int) {
    }

    companion object {
        const val EXTRA_WAKE_TYPE = "wake_type"
    }
}
