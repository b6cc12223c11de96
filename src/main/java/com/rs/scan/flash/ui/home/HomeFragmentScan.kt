/*
 * Home screen with four capture tiles, a settings icon and a self-scrolling image banner. Each
 * tile goes through YSRxUtils.doubleClick, logs an analytics event, then opens the camera activity
 * with a content-type number. The banner uses a Handler that reposts the shared run Runnable every
 * 3 seconds over an adapter with a near-endless page count, and onDestroyView removes it.
 * startObserve reads update info from the view model's data and shows a version dialog; initData
 * does nothing here.
 */
package com.rs.scan.flash.ui.home

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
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
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.MainViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ps_fragment_home_sup.*
import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeFragmentScan : YSBaseVMFragment<MainViewModel>() {
    override fun initVM(): MainViewModel = getViewModel(MainViewModel::class)

    override fun initView() {
        YSStatusBarUtil.setMargin(requireActivity(), ll_home_top)
        // Content types are 0 for ll_home0, 1 for ll_home1, 2 for ll_home3 and 3 for ll_home2, so
        // the number does not follow the view-name order.
        YSRxUtils.doubleClick(ll_home0, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(),"zysmds_text")
                toCamera(0)
            }
        })
        YSRxUtils.doubleClick(ll_home1, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(),"zysmds_text")
                toCamera(1)
            }
        })
        YSRxUtils.doubleClick(ll_home3, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(),"zysmds_document")
                toCamera(2)
            }
        })
        YSRxUtils.doubleClick(ll_home2, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(),"zysmds_qrcode")
                toCamera(3)
            }
        })
        YSRxUtils.doubleClick(iv_setting, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "yjsmw_setting")
                startActivity<ProtectActivity>()
            }
        })
        initBanner()
    }

    /**
     * The Runnable goes into the run field so onDestroyView can cancel it.
     */
    private fun initBanner() {
        vpager.adapter = Myadapter()
        vpager.currentItem = 0
        // Advances the banner one page every 3 seconds
        run = object : Runnable {
            override fun run() {
                // With a count of Int.MAX_VALUE the index only grows and in practice never reaches
                // the end; instantiateItem maps it back onto bannerList.
                vpager.currentItem = vpager.currentItem + 1
                // Reposting itself keeps the loop going until onDestroyView clears the handler.
                handler.postDelayed(this@HomeFragmentScan.run, 3000)

            }
        }
        handler.postDelayed(run, 3000)
    }

    var mVersionDialogPS: NewVersionDialogKJ? = null


    override fun startObserve() {
        // Runs on each emission. Gson returns null when configValue is null, and the null check
        // below covers that.
        mViewModel.data.observe(this, Observer {
            val updateInfo = Gson().fromJson(
                it.configValue,
                YSUpdateInfoBean::class.java
            )
            // The dialog appears only when status is exactly 1, versionId is present and isUpdata
            // returns true for the installed version name against versionId.
            if (it.status == 1 && updateInfo != null && updateInfo.versionId != null && AppSizeUtils.isUpdata(
                    YSAppUtils.getAppVersionName(),
                    updateInfo.versionId!!
                )
            ) {
                // Each qualifying emission builds a new dialog and replaces the stored reference.
                mVersionDialogPS = NewVersionDialogKJ(
                    requireActivity(), updateInfo.versionId,
                    updateInfo.versionBody, updateInfo.downloadUrl, updateInfo.mustUpdate
                )
                mVersionDialogPS!!.show()
            }

        })
    }

    override
    fun setLayoutResId() = R.layout.ps_fragment_home_sup


    override
    fun initData() {

    }


    var deepSize = 1.0
    /**
     * Position 0 shows ic_banner_two, because that is the order of this list.
     */
    val bannerList = arrayListOf(R.mipmap.ic_banner_two, R.mipmap.ic_banner_one)

    inner class Myadapter : PagerAdapter() {
        // Effectively endless paging; positions wrap around bannerList
        override
        fun getCount(): Int {
            return Int.MAX_VALUE
        }

        override
        fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override
        fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override
        fun instantiateItem(container: ViewGroup, position: Int): Any {
            // activity!! throws if this runs while the fragment is detached.
            val mImageView = ImageView(activity!!)
            // Example: position 5 with two images gives 5 % 2 = 1, which is ic_banner_one.
            val imageRes = bannerList[position % bannerList.size]
            mImageView.setImageResource(imageRes)
            mImageView.scaleType = ImageView.ScaleType.FIT_XY

            container.addView(mImageView)
            return mImageView
        }
    }


    private fun toCamera(contentType: Int) {
        val intent = Intent(requireContext(), YSCameraNewActivity::class.java)
        // The type number goes into the intent under the key "contentType".
        intent.putExtra("contentType", contentType)
        startActivity(intent)
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment.
     */
    var handler: Handler = Handler()
    var run: Runnable? = null
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing all of the handler's callbacks and messages stops the banner from setting
        // vpager after the view is gone.
        handler.removeCallbacks(run)
        handler.removeCallbacksAndMessages(null);
    }


}
