/*
 * Works like YSBaseVMActivity for fragments: onViewCreated sets mViewModel and starts observing
 * before YSBaseFragment runs initView and initData.
 */
package com.rs.scan.flash.ui.base

import android.os.Bundle
import android.view.View
import com.rs.scan.flash.vm.base.BaseViewModel

abstract class YSBaseVMFragment<VM : BaseViewModel> : YSBaseFragment() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM?
    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initVM is declared nullable, but it must return a view model here, because null throws a
        // NullPointerException.
        mViewModel = initVM()!!
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }
}
