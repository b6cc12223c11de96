/*
 * Checks connectivity through the older NetworkInfo API, with its deprecation warning suppressed.
 * The result is false when there is no active network.
 */
package com.rs.scan.flash.util

import android.content.Context
import android.net.ConnectivityManager

/** true when the active network is connected. */
@Suppress("DEPRECATION")
fun Context.isInternetAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.activeNetworkInfo?.isConnected == true
}
