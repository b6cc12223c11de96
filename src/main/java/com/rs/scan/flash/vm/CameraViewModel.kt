/*
 * Serves a camera and scanning screen through LiveData fields that views observe. File-record
 * queries, inserts, updates and deletes go through CameraRepositor inside viewModelScope
 * coroutines and post their results. The function list, card-type list and language list are built
 * in memory instead. Every public method is wrapped in launchUI from BaseViewModel. The write
 * methods report completion by posting the caller's keyEvent string to status, so one observer can
 * tell which action finished.
 */
package com.rs.scan.flash.vm

import android.annotation.SuppressLint

import com.rs.scan.flash.bean.YSCardTypeBean
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.fy.TranslationBean
import com.rs.scan.flash.fy.TranslationResponse
import com.rs.scan.flash.repository.CameraRepositor
import com.rs.scan.flash.vm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import okhttp3.MultipartBody
import okhttp3.RequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraViewModel(private val cameraRepository: CameraRepositor) : BaseViewModel() {

    var tanslations: MutableLiveData<List<TranslationBean>> = MutableLiveData()
    var tanslationsError: MutableLiveData<Boolean> = MutableLiveData()
    var functions: MutableLiveData<List<String>> = MutableLiveData()

    var fileList: MutableLiveData<MutableList<FileDaoBean>> = MutableLiveData()
    var cardTypes: MutableLiveData<List<YSCardTypeBean>> = MutableLiveData()

    /**
     * Holds the keyEvent string of the last finished insert, update or delete. insertFile leaves
     * it untouched for its two id-returning key events.
     */
    var status: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives the row id that the repository returns from insertFile, but only for the two key
     * events checked there.
     */
    var id: MutableLiveData<Long> = MutableLiveData()
    var fileBean: MutableLiveData<FileDaoBean> = MutableLiveData()

    /**
     * Set only by a successful getTranslation call. Failures go to tanslationsError instead.
     */
    val translation = MutableLiveData<TranslationResponse>()

    fun queryFileList(filePath: String? = null) = launchUI {

        viewModelScope.launch {

            // viewModelScope dispatches on the main thread, so setValue is permitted once the
            // repository call returns.
            fileList.setValue(cameraRepository.getFileList())
        }
    }

    fun queryFile(id: Int) = launchUI {

        // Swaps in a fresh LiveData before loading, so a view must read fileBean again after
        // calling this method to see the result.
        fileBean = MutableLiveData()
        viewModelScope.launch {

            fileBean.setValue(cameraRepository.queryFile(id))
        }
    }

    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {

        // Both fields are replaced before the write, so a view must observe the new status and id
        // instances after calling this method.
        status = MutableLiveData()
        id = MutableLiveData()
        viewModelScope.launch {
            // These two key events post the returned id, and status is not touched. Any other key
            // event posts itself to status after the insert finishes.
            if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod") {
                id.setValue(cameraRepository.insertFile(photoDaoBean))
            } else {
                cameraRepository.insertFile(photoDaoBean)
                status.setValue(keyEvent)
            }

        }
    }

    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {

        status = MutableLiveData()
        viewModelScope.launch {

            // status is posted only after the repository update returns, so an observer never sees
            // the key event before the write has run.
            cameraRepository.updateFile(photoDaoBean)
            status.setValue(keyEvent)
        }
    }


    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {

        status = MutableLiveData()
        viewModelScope.launch {

            cameraRepository.deleteFile(photoDaoBean)
            status.setValue(keyEvent)
        }
    }

    // isagin == 0 offers every function; otherwise only the one matching contentType
    fun getFuncationData(isagin: Int, contentType: Int) = launchUI {
        val datas = ArrayList<String>()

        when (isagin) {
            0 -> {
                datas.add("文档扫描")
                datas.add("文字提取")
                datas.add("证件扫描")
                datas.add("二维码扫描")
            }

            else -> {

                // For example, isagin 1 with contentType 2 yields a one-item list holding the
                // third label. A contentType outside 0 to 3 yields an empty list.
                when (contentType) {
                    0 -> {
                        datas.add("文档扫描")
                    }

                    1 -> {
                        datas.add("文字提取")
                    }

                    2 -> {
                        datas.add("证件扫描")
                    }

                    3 -> {
                        datas.add("二维码扫描")
                    }

                }
            }
        }
        // The list is posted even when it is empty.
        functions.setValue(datas)
    }

    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {

        // Nine card types are listed, and only the first is created with true.
        val datas = ArrayList<YSCardTypeBean>()
            datas.add(YSCardTypeBean("银行卡", true))
            datas.add(YSCardTypeBean("身份证", false))
            datas.add(YSCardTypeBean("户口本", false))
            datas.add(YSCardTypeBean("户口本(双拼)", false))
            datas.add(YSCardTypeBean("护照", false))
            datas.add(YSCardTypeBean("驾驶证", false))
            datas.add(YSCardTypeBean("行驶证", false))
            datas.add(YSCardTypeBean("卡证", false))
            datas.add(YSCardTypeBean("卡证(双拼)", false))

        cardTypes.setValue(datas)
    }

    fun getTranslations() = launchUI {
        tanslations = MutableLiveData()
        val datas = ArrayList<TranslationBean>()

        // The list holds 22 entries: 20 named languages with their codes, plus an entry with two
        // empty strings at each end.
        datas.add(TranslationBean("", ""))
        datas.add(TranslationBean("自动检测", "auto"))
        datas.add(TranslationBean("英语", "en"))
        datas.add(TranslationBean("中文", "zh"))
        datas.add(TranslationBean("日语", "jp"))
        datas.add(TranslationBean("韩语", "kor"))
        datas.add(TranslationBean("葡萄牙语", "pt"))
        datas.add(TranslationBean("法语", "fra"))
        datas.add(TranslationBean("德语", "de"))
        datas.add(TranslationBean("意大利语", "it"))
        datas.add(TranslationBean("西班牙", "spa"))
        datas.add(TranslationBean("俄语", "ru"))
        datas.add(TranslationBean("荷兰语", "nl"))
        datas.add(TranslationBean("马来语", "may"))
        datas.add(TranslationBean("瑞典语", "swe"))
        datas.add(TranslationBean("印尼语", "id"))
        datas.add(TranslationBean("波兰语", "pl"))
        datas.add(TranslationBean("罗马尼亚语", "rom"))
        datas.add(TranslationBean("土耳其语", "tr"))
        datas.add(TranslationBean("希腊语", "el"))
        datas.add(TranslationBean("匈牙利语", "hu"))

        datas.add(TranslationBean("", ""))

        tanslations.setValue(datas)
    }

    fun getTranslation(access_token:String,mRequstBody:HashMap<String,RequestBody>,request_img_part:MultipartBody.Part)= launchUI {

        // The repository request runs on the IO dispatcher. The when block below then posts the
        // result back on the context launchUI started in.
        val result = withContext(Dispatchers.IO) {

            cameraRepository.getTranslation(access_token,mRequstBody,request_img_part)
        }
        when (result) {
            is ResultDataYS.Success -> translation.setValue(result.data)
            is ResultDataYS.ErrorMessage -> tanslationsError.setValue(true)
        }
    }

}
