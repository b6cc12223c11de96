/*
 * Exposes the device maker string taken from Build.
 */
package com.rs.scan.flash.util

import android.os.Build

object DeviceUtils {

    /** The device maker as the system reports it, e.g. "Xiaomi", "vivo", "OPPO". */
    fun getManufacturer(): String = Build.MANUFACTURER
}
