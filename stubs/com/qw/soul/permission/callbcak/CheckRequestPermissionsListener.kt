// Stand-in for SoulPermission's com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
// (the library is not served).
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

interface CheckRequestPermissionsListener {
    fun onAllPermissionOk(allPermissions: Array<out Permission>?)
    fun onPermissionDenied(refusedPermissions: Array<out Permission>?)
}
