package com.rs.scan.flash.vm

import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.repository.MainRepository
import com.rs.scan.flash.vm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData

class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {
    /**
     * Until it is first set, the value is null, even though the type parameter is non-null.
     */
    val data = MutableLiveData<YSUpdateBean>()
}
