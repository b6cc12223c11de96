/*
 * Sets up the process at startup: it stores this Application in instance for helpers without a
 * Context, restarts Koin with appModule bound to this context, then calls
 * FrontNotifyYS.showNotification.
 */
package com.rs.scan.flash.app

import android.app.Application
import com.rs.scan.flash.ext.FrontNotifyYS
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class YSApp : Application() {

    companion object {
        /** The running Application, for helpers that take no Context. */
        lateinit var instance: YSApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A no-op in a real process; lets a test JVM create the Application more than once.
        stopKoin()
        startKoin {
            androidContext(this@YSApp)
            modules(appModule)
        }
        FrontNotifyYS.showNotification(this)
    }
}
