// Stand-in for SoulPermission's com.qw.soul.permission.bean.Permissions (the library is not
// served): the permission names to check and request.
package com.qw.soul.permission.bean

class Permissions private constructor(val names: Array<out String>) {
    companion object {
        @JvmStatic
        fun build(vararg permissions: String) = Permissions(permissions)
    }
}
