// Stand-in for SoulPermission's com.qw.soul.permission.bean.Permission (the library is not
// served): one permission's answer.
package com.qw.soul.permission.bean

class Permission(val permissionName: String, val grantResult: Int, val shouldRationale: Boolean) {
    fun isGranted() = grantResult == android.content.pm.PackageManager.PERMISSION_GRANTED
}
