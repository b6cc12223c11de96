// Stand-in for SoulPermission's com.qw.soul.permission.SoulPermission (the library is not served):
// checks and requests permissions for the app's resumed activity, through the RxPermissions
// stand-in (ContextCompat.checkSelfPermission + the activity's permission request).
package com.qw.soul.permission

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.tbruyelle.rxpermissions2.RxPermissions

class SoulPermission private constructor() {

    @SuppressLint("CheckResult")
    fun checkAndRequestPermissions(permissions: Permissions, listener: CheckRequestPermissionsListener) {
        // The activity is found by reflection on ActivityThread, and with none resumed every
        // permission is reported denied without a request; SoulPermission itself tracks activities
        // through lifecycle callbacks.
        val activity = resumedActivity()
        if (activity == null) {
            listener.onPermissionDenied(permissions.names.map { Permission(it, PackageManager.PERMISSION_DENIED, false) }.toTypedArray())
            return
        }
        RxPermissions(activity).requestEach(*permissions.names).toList().subscribe { answers ->
            val all = answers.map {
                Permission(it.name, if (it.granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED, it.shouldShowRequestPermissionRationale)
            }
            val refused = all.filterNot { it.isGranted() }
            if (refused.isEmpty()) listener.onAllPermissionOk(all.toTypedArray())
            else listener.onPermissionDenied(refused.toTypedArray())
        }
    }

    /** The app's resumed activity, read from the platform's ActivityThread. */
    private fun resumedActivity(): FragmentActivity? = try {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val records = threadClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<*, *>
        records.values.mapNotNull { record ->
            record?.javaClass?.getDeclaredField("activity")?.apply { isAccessible = true }?.get(record) as? FragmentActivity
        }.lastOrNull { it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
    } catch (e: Exception) {
        null
    }

    companion object {
        private val instance = SoulPermission()

        @JvmStatic
        fun getInstance() = instance
    }
}
