// Stand-in for JPush's cn.jpush.android.service.JCommonService (the JPush Android SDK is not
// served): an empty, unbound service.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
