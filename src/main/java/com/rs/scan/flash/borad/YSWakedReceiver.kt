package com.rs.scan.flash.borad

import cn.jpush.android.service.WakedResultReceiver
import com.gzh.base.YSky

class YSWakedReceiver : WakedResultReceiver() {

    override fun onWake(wakeType: Int) {
        // Every wake callback sends the same fixed report, whatever wakeType holds.
        super.onWake(wakeType)
        YSky.reqYReportActivity("1")
    }
}
