/*
 * Shows the about screen. The base activity takes its layout from setLayoutId. initView fits the
 * top bar under the status bar and makes back close the screen, and initData fills in the version
 * text.
 */
package com.rs.scan.flash.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.ui.base.YSBaseActivity
import com.rs.scan.flash.util.YSAppUtils
import com.rs.scan.flash.util.YSStatusBarUtil

/**
 * 关于我们: the app's name and version.
 */
class AboutUsActivity : YSBaseActivity() {

    override fun setLayoutId(): Int = R.layout.ps_activity_about_us_sup

    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The text is always prefixed, so an empty version name shows as just "V ".
        findViewById<TextView>(R.id.tv_version).text = "V " + YSAppUtils.getAppVersionName()
    }
}
