/*
 * Home screen without a banner: four capture tiles, a scan icon and a settings icon. Each one goes
 * through YSRxUtils.doubleClick and opens the camera activity with a content-type number or opens
 * the settings screen. initData asks the view model for update info. The answer arrives through
 * mViewModel.data, which startObserve turns into a version dialog when a newer version is
 * reported.
 */
package com.rs.scan.flash.ui.home

import android.content.Intent
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.rs.scan.flash.R
import com.rs.scan.flash.bean.YSUpdateInfoBean
import com.rs.scan.flash.dialog.NewVersionDialogKJ
import com.rs.scan.flash.ui.base.YSBaseVMFragment
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.mine.ProtectActivity
import com.rs.scan.flash.util.AppSizeUtils
import com.rs.scan.flash.util.YSAppUtils
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.vm.MainViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.new_fragment_home.*
import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NewHomeFragment : YSBaseVMFragment<MainViewModel>() {
    override fun initVM(): MainViewModel = getViewModel(MainViewModel::class)

    override fun initView() {
        // iv_sm opens the same content type 0 as ll_home0 but logs no analytics event.
        YSRxUtils.doubleClick(iv_sm, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(0)
            }
        })
        // Content types are 0 for ll_home0, 1 for ll_home1, 2 for ll_home3 and 3 for ll_home2.
        YSRxUtils.doubleClick(ll_home0, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_text")
                toCamera(0)
            }
        })
        YSRxUtils.doubleClick(ll_home1, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_text")
                toCamera(1)
            }
        })
        YSRxUtils.doubleClick(ll_home3, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_document")
                toCamera(2)
            }
        })
        YSRxUtils.doubleClick(ll_home2, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_qrcode")
                toCamera(3)
            }
        })
        YSRxUtils.doubleClick(iv_setting, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "yjsmw_setting")
                startActivity<ProtectActivity>()
            }
        })
    }

    var mVersionDialogPS: NewVersionDialogKJ? = null


    override
    fun startObserve() {
        // The configValue JSON is parsed on every emission. A null configValue gives a null
        // result, which the check below rejects.
        mViewModel.data.observe(this, Observer {
            val updateInfo = Gson().fromJson(
                it.configValue,
                YSUpdateInfoBean::class.java
            )
            // The dialog needs status 1, a non-null versionId and a true result from isUpdata
            // comparing the installed version name with versionId.
            if (it.status == 1 && updateInfo != null && updateInfo.versionId != null && AppSizeUtils.isUpdata(
                    YSAppUtils.getAppVersionName(),
                    updateInfo.versionId!!
                )
            ) {
                // Each qualifying emission creates a fresh dialog that replaces the stored one.
                mVersionDialogPS = NewVersionDialogKJ(
                    requireActivity(), updateInfo.versionId,
                    updateInfo.versionBody, updateInfo.downloadUrl, updateInfo.mustUpdate
                )
                mVersionDialogPS!!.show()
            }

        })
    }

    override
    fun setLayoutResId() = R.layout.new_fragment_home

    override
    fun initData() {
        // This starts the update request whose result the observer in startObserve handles.
        mViewModel.getUpdate(requireContext())
    }


    private fun toCamera(contentType: Int) {
        val intent = Intent(requireContext(), YSCameraNewActivity::class.java)
        // The type number is stored under the key "contentType".
        intent.putExtra("contentType", contentType)
        startActivity(intent)
    }

}
