/*
 * Reads the distribution channel from the application's meta-data. A missing bundle, missing key
 * or failed lookup all give "official".
 */
package com.rs.scan.flash.util

import android.content.Context
import android.content.pm.PackageManager

object YSChannelUtil {

    /** The channel named by the manifest's UMENG_CHANNEL meta-data, or "official". */
    fun getChannel(context: Context): String = try {
        // get() with toString is used instead of getString, so a channel stored as a number is
        // still returned.
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString() ?: "official"
    } catch (e: Exception) {
        "official"
    }
}
