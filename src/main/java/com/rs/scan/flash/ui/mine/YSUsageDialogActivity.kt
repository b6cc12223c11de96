/*
 * Shows a one-screen hint that names this app by its app_name label. A tap on either the guide
 * area or the confirm text closes it, through one shared listener.
 */
package com.rs.scan.flash.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rs.scan.flash.R

/**
 * Translucent guide started 500 ms after a system settings page, so it lies over that page and
 * tells the user which switch to turn on. Any tap closes it.
 */
class YSUsageDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_activity_usage_dialog_sup)
        // The name is taken from resources, so it matches the label the system list shows.
        findViewById<TextView>(R.id.tv_guide).text =
            "在列表中找到「" + getString(R.string.app_name) + "」，打开对应的权限开关，然后返回即可。"
        val close = View.OnClickListener { finish() }
        findViewById<View>(R.id.ll_guide).setOnClickListener(close)
        findViewById<View>(R.id.tv_know).setOnClickListener(close)
    }
}
