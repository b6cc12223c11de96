/*
 * A single shared wrapper over YSMmkvUtil for the push switch: every get and set goes straight to
 * YSMmkvUtil, so the object caches nothing.
 */
package com.rs.scan.flash.config

import com.rs.scan.flash.util.YSMmkvUtil

/**
 * App settings kept in YSMmkvUtil.
 */
class YSAC private constructor() {

    /** 推送开关，默认开启 */
    var push: Boolean
        get() = YSMmkvUtil.getBoolean(KEY_PUSH, true)
        set(value) = YSMmkvUtil.set(KEY_PUSH, value)

    companion object {
        private const val KEY_PUSH = "push"
        private val instance = YSAC()

        @JvmStatic
        fun getInstance(): YSAC = instance
    }
}
