/*
 * Holds a LiveData for a list of app entries and a getApps method. getApps passes a coroutine
 * block to the base class's launchUI and returns the Job it gives back.
 */
package com.rs.scan.flash.vm

import com.rs.scan.flash.bean.YSAppListBean
import com.rs.scan.flash.bean.YSAppListRequest
import com.rs.scan.flash.repository.InstallAppRepository
import com.rs.scan.flash.vm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData

import java.util.ArrayList

import kotlinx.coroutines.Job

class InstallAppViewModel(private val installAppRepository: InstallAppRepository) : BaseViewModel() {
    val apps: MutableLiveData<ArrayList<YSAppListBean?>?> = MutableLiveData<ArrayList<YSAppListBean?>?>()
    fun getApps(bean: YSAppListRequest): Job? {
        return launchUI {
        }
    }
}
