/*
 * Adds a view model to YSBaseActivity: initActivity creates it with initVM, subscribes through
 * startObserve and then hands over to the base setup. mViewModel is lateinit, so reading it before
 * initActivity throws.
 */
package com.rs.scan.flash.ui.base

import android.os.Bundle
import com.rs.scan.flash.vm.base.BaseViewModel

abstract class YSBaseVMActivity<VM : BaseViewModel> : YSBaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM
    abstract fun startObserve()

    // The view model is ready before initView and initData use it.
    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }
}
