// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission (the library is not served):
// one permission's answer.
package com.tbruyelle.rxpermissions2

/**
 * No equals or hashCode is overridden, so two instances compare by identity, while the library's
 * Permission compares its fields.
 */
class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean = false
) {
    override fun toString() = "Permission{name='$name', granted=$granted, shouldShowRequestPermissionRationale=$shouldShowRequestPermissionRationale}"
}
