/*
 * Reads the version name from the package manager. A failed lookup also gives an empty string.
 */
package com.rs.scan.flash.util

import com.rs.scan.flash.app.YSApp

object YSAppUtils {

    /** The installed versionName ("" when the package has none). */
    fun getAppVersionName(): String {
        val app = YSApp.instance
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
