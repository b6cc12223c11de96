package com.rs.scan.flash.borad

import cn.jpush.android.service.WakedResultReceiver
import com.gzh.base.YSky

class YSWakedReceiver : WakedResultReceiver() {

    override fun onWake(p0: Int) {
        // Every wake callback sends the same fixed report, whatever p0 holds.
        super.onWake(p0)
        YSky.reqYReportActivity("1")
    }
}
