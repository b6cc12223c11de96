/*
 * Checks usage access in two ways: whether the device has a settings screen for it, and whether
 * this app holds the usage-stats app-op.
 */
package com.rs.scan.flash.util

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings

/**
 * 使用情况访问权限（查看应用使用情况）
 */
object YSLockUtil {

    /** The system has a "usage access" settings screen to send the user to. */
    fun isNoOption(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // MATCH_DEFAULT_ONLY counts only activities that this implicit intent can start. A
        // non-empty result means the screen exists.
        return context.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    /** The usage-stats app-op is allowed for this app. */
    fun isStatAccessPermissionSet(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From Android Q, unsafeCheckOpNoThrow is used in place of the deprecated checkOpNoThrow.
        // Both return the mode without throwing.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        // Only MODE_ALLOWED counts, so MODE_DEFAULT, where the regular permission check would
        // decide, reads as not set.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
