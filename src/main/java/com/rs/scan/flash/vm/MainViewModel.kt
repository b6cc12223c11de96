/*
 * Checks for an app update. It builds a request from the app source, the channel name and a fixed
 * config key, then runs the repository call on the IO dispatcher. A successful reply is stored in
 * data for observers.
 */
package com.rs.scan.flash.vm

import android.content.Context
import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.ext.ConstansYS
import com.rs.scan.flash.repository.MainRepository
import com.rs.scan.flash.util.YSChannelUtil
import com.rs.scan.flash.vm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {
    val data = MutableLiveData<YSUpdateBean>()

    /**
     * 检查更新: asks the server for the version config; a successful reply fills data.
     * The context is used only to read the channel name.
     */
    fun getUpdate(context: Context): Job {
        // The request is built before launching, so the Context is only read on the calling thread
        // and is not captured by the coroutine.
        val request = YSUpdateRequest().apply {
            appSource = ConstansYS.APP_SOURCE
            channelName = YSChannelUtil.getChannel(context)
            configKey = "version_message_info"
        }
        return launchUI {
            val result = withContext(Dispatchers.IO) {
                mainRepository.getUpdate(request)
            }
            // Failures and other result types leave data unchanged, so observers see nothing and
            // the last value stays.
            if (result is ResultDataYS.Success) {
                data.value = result.data
            }
        }
    }
}
