/*
 * Supplies a screen that only sets a layout on the shared base activity, with empty data and view
 * setup hooks.
 */
package com.rs.scan.flash.ui

import android.os.Bundle

import com.rs.scan.flash.R
import com.rs.scan.flash.ui.base.YSBaseActivity

class ManageSpaceActivityYS : YSBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.ps_activity_manage_space_sup
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }
}
