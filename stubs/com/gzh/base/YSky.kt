// Stand-in for the maker's ad and report SDK (com.gzh.base.YSky, not published): it shows no ad
// (getYIsShow() is false) and keeps the activity reports it is sent in a list and the log.
package com.gzh.base

import android.util.Log
import com.gzh.base.mode.YBean

object YSky {
    const val XT_NATIVE = "xt_native"

    /** Reports sent through reqYReportActivity, oldest first. */
    @JvmStatic
    val reports: MutableList<String> = ArrayList()

    @JvmStatic
    fun getYIsShow(): Boolean = false

    @JvmStatic
    fun isYTagApp(): Boolean = false

    @JvmStatic
    fun decode(positionId: String): String = positionId

    @JvmStatic
    fun findXBeanByPositionId(positionId: String): YBean = YBean(positionId)

    @JvmStatic
    fun reqYReportActivity(type: String) {
        reports.add(type)
        Log.i("YSky", "report activity: $type")
    }
}
