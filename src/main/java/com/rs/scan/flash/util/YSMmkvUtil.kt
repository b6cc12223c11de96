package com.rs.scan.flash.util

import android.content.Context
import android.content.SharedPreferences
import com.rs.scan.flash.app.YSApp

/**
 * App-wide key/value store. Kept in SharedPreferences (MMKV's native library does not load under
 * Robolectric); the calls are the same.
 */
object YSMmkvUtil {

    private val prefs: SharedPreferences
        get() = YSApp.instance.getSharedPreferences("ys_mmkv", Context.MODE_PRIVATE)

    /** Stores a String, Boolean, Int, Long or Float; null removes the key. */
    fun set(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    /** false when unset. */
    fun getBooleanNew(key: String): Boolean = prefs.getBoolean(key, false)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int = 0): Int = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long = 0L): Long = prefs.getLong(key, defValue)
}
