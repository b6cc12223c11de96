/*
 * Shows a checklist of device permissions and system settings, and opens the matching system
 * settings screen when a row is tapped; the same screen also holds the push toggle, update check,
 * agreement pages, feedback and two account-removal flows. initView wires the non-permission rows,
 * and initData wires the permission rows. The get* helpers each set one row's label, its selected
 * state (which changes the text colour) and whether it can still be tapped; onResume runs most of
 * them, and onActivityResult reruns only the one matching the request code. Most settings launches
 * also post YSUsageDialogActivity 500 ms later on mHandler, and both removal flows post the shared
 * exit task on mExitHandler.
 */
package com.rs.scan.flash.ui.mine

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.rs.scan.flash.R
import com.rs.scan.flash.api.YSRetrofitClient
import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.bean.YSUpdateInfoBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.config.YSAC
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.dialog.BZeDialogKJ
import com.rs.scan.flash.dialog.DeleteDialogKJ
import com.rs.scan.flash.dialog.DeleteUserDialogKJ
import com.rs.scan.flash.dialog.NewVersionDialogKJ
import com.rs.scan.flash.ext.click
import com.rs.scan.flash.ui.base.YSBaseActivity
import com.rs.scan.flash.ui.web.WebHelper
import com.rs.scan.flash.util.ActivityUtil
import com.rs.scan.flash.util.AppRomutils
import com.rs.scan.flash.util.AppSizeUtils
import com.rs.scan.flash.util.DeviceUtils
import com.rs.scan.flash.util.NotificationsUtils
import com.rs.scan.flash.util.ScanResultUtils
import com.rs.scan.flash.util.SpanUtils
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSAppUtils
import com.rs.scan.flash.util.YSChannelUtil
import com.rs.scan.flash.util.YSLockUtil
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ps_activity_protect_sup.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class ProtectActivity : YSBaseActivity() {
    /**
     * Cached by getStatu and read by getNotification, so the notification settings screen is only
     * opened correctly after getStatu has run, which onResume does.
     */
    private var notificationEnabled = false
    private var channelEnabled = false
    private var unRegistAccountDialog: DeleteDialogKJ? = null
    private var unRegistAccountDialogTwo: DeleteDialogKJ? = null
    private var deleteUserDialog: DeleteUserDialogKJ? = null
    /**
     * Set once in initView and compared by exact, case-sensitive string equality in onResume and
     * the click handlers; any manufacturer not matched falls into the generic branches.
     */
    private var manufacturer: String? = null
    /**
     * Request codes passed to startActivityForResult; onActivityResult maps each one back to the
     * single row it rechecks, so the values must stay distinct.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    /**
     * Replaced with a new dialog each time an update check finds a newer version.
     */
    private var mVersionDialogPS: NewVersionDialogKJ? = null
    /**
     * Holds the most recent update-check coroutine so onDestroy can cancel it; a second check
     * overwrites the reference to the first.
     */
    private var updateJob: Job? = null
    /**
     * mHandler schedules the delayed dialog launches; mExitHandler schedules the exit task, so
     * clearing one never cancels the other.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    private var mExitHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Overlay-permission row used for every manufacturer except the one routed to getVivo: granted
     * gives the "fixed" label and a disabled row, so tapping it again does nothing.
     */
    private fun getFloat() {
        if (AppRomutils.checkFloatPermission(this)) {
            tv_xfc.text = "已修复"
            pro_xfc.isEnabled = false
            //字体变色
            tv_xfc.isSelected = true
        } else {
            tv_xfc.text = "去修复"
            pro_xfc.isEnabled = true
            //字体变色
            tv_xfc.isSelected = false
        }
    }

    /**
     * Lock-screen display row, refreshed only for one manufacturer in onResume; same label, colour
     * and enable pattern as the other rows but with "enabled" wording.
     */
    private fun getMiSp() {
        if (!AppRomutils.canShowLockView(this)) {
            tv_sp.text = "去开启"
            pro_sp.isEnabled = true
            //字体变色
            tv_sp.isSelected = false
        } else {
            tv_sp.text = "已开启"
            pro_sp.isEnabled = false
            //字体变色
            tv_sp.isSelected = true
        }
    }

    /**
     * Background-start state is shown in the row whose view is pro_nitifa, with tv_ht as its
     * label; notification state lives in pro_safe_notifa instead.
     */
    private fun getMiStatu() {
        if (!AppRomutils.canBackgroundStart(this)) {
            tv_ht.text = "去开启"
            pro_nitifa.isEnabled = true
            //字体变色
            tv_ht.isSelected = false
        } else {
            tv_ht.text = "已开启"
            pro_nitifa.isEnabled = false
            //字体变色
            tv_ht.isSelected = true
        }
    }

    /**
     * On API 26 and up the settings screen opens if either the app-level flag or the channel flag
     * is off; below that only the app flag counts, and the legacy action string with app_package
     * and app_uid extras is used. When both flags are on nothing is launched, and the row is
     * disabled anyway.
     */
    private fun getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0手机以上
            if (!notificationEnabled || !channelEnabled) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
                // Posted after the settings launch so the helper activity starts 500 ms later;
                // onDestroy removes it if the screen closes first.
                mHandler.postDelayed({
                    val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * Refreshes both cached flags and the notification row. On API 26 and up the app must have
     * notifications on and channel "zy" enabled: notifications on but that channel off gives "go
     * fix" and a clickable row. Below API 26 only the app-level flag is checked.
     */
    private fun getStatu() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "zy")
            if (notificationEnabled && channelEnabled) {
                tv_safe_nit.text = "已修复"
                pro_safe_notifa.isEnabled = false
                tv_safe_nit.isSelected = true
            } else {
                tv_safe_nit.text = "去修复"
                pro_safe_notifa.isEnabled = true
                tv_safe_nit.isSelected = false
            }
        } else {
            try {
                if (notificationEnabled) {
                    tv_safe_nit.text = "已修复"
                    pro_safe_notifa.isEnabled = false
                    //字体变色
                    tv_safe_nit.isSelected = true
                } else {
                    tv_safe_nit.text = "去修复"
                    pro_safe_notifa.isEnabled = true
                    //字体变色
                    tv_safe_nit.isSelected = false
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows enabled only when isNoOption and isStatAccessPermissionSet are both true; either one
     * false leaves the row clickable.
     */
    private fun getUsage() {
        if (YSLockUtil.isNoOption(this) && YSLockUtil.isStatAccessPermissionSet(this)) {
            tv_bat_usage.text = "已开启"
            tv_bat_usage.isSelected = true
            pro_usage.isEnabled = false
        } else {
            tv_bat_usage.text = "去开启"
            tv_bat_usage.isSelected = false
            pro_usage.isEnabled = true
        }
    }

    //vivo权限悬浮窗
    private fun getVivo() {
        // Status 1 means not granted and 0 means granted; any other value changes nothing, leaving
        // the label from the layout or the previous pass.
        if (AppRomutils.getFloatPermissionStatus(this) == 1) {
            tv_xfc.text = "去修复"
            pro_xfc.isEnabled = true
            //字体变色
            tv_xfc.isSelected = false
        } else if (AppRomutils.getFloatPermissionStatus(this) == 0) {
            tv_xfc.text = "已修复"
            pro_xfc.isEnabled = false
            //字体变色
            tv_xfc.isSelected = true
        }
    }

    //VIVO后台管理
    private fun getVivoHt() {
        // Unlike getVivo, only status 1 counts as off; every other value, including unexpected
        // ones, is shown as enabled.
        if (AppRomutils.getvivoBgStartActivityPermissionStatus(this) == 1) {
            tv_ht.text = "去开启"
            pro_nitifa.isEnabled = true
            //字体变色
            tv_ht.isSelected = false
        } else {
            tv_ht.text = "已开启"
            pro_nitifa.isEnabled = false
            //字体变色
            tv_ht.isSelected = true
        }
    }

    //vivo加锁
    private fun getVivoSp() {
        // Same rule as getVivoHt: status 1 is off, anything else is shown as enabled.
        if (AppRomutils.getVivoLockStatus(this) == 1) {
            tv_sp.text = "去开启"
            pro_sp.isEnabled = true
            //字体变色
            tv_sp.isSelected = false
        } else {
            tv_sp.text = "已开启"
            pro_sp.isEnabled = false
            //字体变色
            tv_sp.isSelected = true
        }
    }

    // 获取白名单状态
    private fun getWhite() {
        // Battery-optimisation whitelist row; it is rechecked on resume and when the
        // REQUEST_BACKRUN result returns.
        if (!AppRomutils.isIgnoringBatteryOptimizations(this)) {
            tv_bat_whit.text = "去开启"
            pro_battery.isEnabled = true
            //字体变色
            tv_bat_whit.isSelected = false
        } else {
            tv_bat_whit.text = "已开启"
            pro_battery.isEnabled = false
            //字体变色
            tv_bat_whit.isSelected = true
        }
    }

    private fun getbz() {
        if (AppRomutils.isBzEnabled(this)) {
            tv_bz.text = "已开启"
            pro_bz.isEnabled = false
            tv_bz.isSelected = true
        } else {
            tv_bz.text = "去开启"
            pro_bz.isEnabled = true
            tv_bz.isSelected = false
        }
    }

    /**
     * Wires the permission rows. The usage row is refreshed only here and after its settings
     * screen returns, because onResume does not call getUsage.
     */
    override fun initData() {
        iv_pro_back.setOnClickListener { finish() }
        pro_bz.setOnClickListener {
            // Requests storage read permission: granting does nothing here, and denial shows
            // BZeDialogKJ. The row's label changes only on the next onResume through getbz.
            SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build("android.permission.READ_EXTERNAL_STORAGE"),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(permissions: Array<out Permission>?) {

                    }

                    override fun onPermissionDenied(permissions: Array<out Permission>?) {
                        BZeDialogKJ(this@ProtectActivity).show()
                    }

                })
        }
        pro_safe_notifa.setOnClickListener { getNotification() }
        pro_xfc.setOnClickListener {
            //悬浮窗权限页面
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoMainager(this)
                if (Build.MODEL.contains("vivo Y55")) {
                    return@setOnClickListener
                }
            } else {
                AppRomutils.requestFloatPermission(this)
            }
            mHandler.postDelayed({
                val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }

        // The two manufacturer checks are separate ifs, but manufacturer holds one value, so at
        // most one matches. For other manufacturers this row is hidden in onResume, so only the
        // delayed helper activity would run.
        pro_nitifa.setOnClickListener {
            //如果小米手机，直接跳转到小米后台运行页面
            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiMainager(this)
            }

            if ("vivo" == manufacturer) {
                AppRomutils.goVivoMainager(this)
                if (Build.MODEL.contains("vivo Y55")) {
                    return@setOnClickListener
                }
            }

            mHandler.postDelayed({
                val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }
        // Same routing as pro_nitifa, including the early return for the matched model string.
        pro_sp.setOnClickListener {
            //如果小米手机，直接跳转到小米后台运行页面

            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiMainager(this)
            }

            if ("vivo" == manufacturer) {
                AppRomutils.goVivoMainager(this)
                if (Build.MODEL.contains("vivo Y55")) {
                    return@setOnClickListener
                }
            }
            mHandler.postDelayed({
                val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }
        //绕过电池优化
        pro_battery.setOnClickListener { requestIgnoreBatteryOptimizations() }

        // Opens usage-access settings for result code 4, which makes onActivityResult rerun
        // getUsage when the user comes back.
        YSRxUtils.doubleClick(pro_usage, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                val usageIntent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
                startActivityForResult(
                    usageIntent,
                    RESULT_ACTION_USAGE_ACCESS_SETTINGS
                )
                mHandler.postDelayed({
                    val intent = Intent(this@ProtectActivity, YSUsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)

            }
        })

        getUsage()
    }




    override fun initView(savedInstanceState: Bundle?) {
        // Read before anything else because onResume and the click handlers all branch on it.
        manufacturer = DeviceUtils.getManufacturer()

        //设置超文本字符串
        SpanUtils.with(tv_xf_hint)
            .append("修复后预计提升")
            .setForegroundColor(resources.getColor(R.color.color_999999))
            .append("20%")
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("不卡慢")
            .setForegroundColor(resources.getColor(R.color.color_999999))
            .create()
        YSStatusBarUtil.setPaddingSmart(this, rl_pro_top)

        // 版本号
        tv_version.text = "V " + YSAppUtils.getAppVersionName()
        // The toggle starts from the stored push flag, and each tap flips the selection and writes
        // it back at once; mGoUnlockTask later forces it off.
        iv_check.isSelected = YSAC.getInstance().push
        iv_check.click {
            iv_check.isSelected = !iv_check.isSelected
            // 保存推送开关状态
            YSAC.getInstance().push = iv_check.isSelected
        }
        YSRxUtils.doubleClick(rl_update1, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ProtectActivity, "jcgx")
                // 检查更新
                val updateRequest = YSUpdateRequest().apply {
                    appSource = "yssm"
                    channelName = YSChannelUtil.getChannel(this@ProtectActivity)
                    configKey = "version_message_info"
                }
                // Runs on the main dispatcher, so the toasts and the dialog below are shown
                // directly from the coroutine.
                updateJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = YSRetrofitClient(1).service
                        val response = apiService.getUpdate(updateRequest)
                        // A dialog appears only when the code is 200, data is present, configValue
                        // is non-empty, status is 1, versionId is non-null and isUpdata says it is
                        // newer. For example, status 0 gives the latest-version toast, while
                        // status 1 with a null versionId shows nothing at all.
                        if (response.code == 200) {
                            if (response.data != null) {
                                val data = response.data as YSUpdateBean
                                if (!data.configValue.isNullOrEmpty()) {
                                    val updateBean = Gson().fromJson(
                                        data.configValue,
                                        YSUpdateInfoBean::class.java
                                    )
                                    if (data.status == 1) {//需要更新
                                        if (updateBean?.versionId != null){
                                            // isUpdata compares the installed version name with
                                            // versionId. The dialog also needs versionBody,
                                            // downloadUrl and mustUpdate, and a null in any of
                                            // them makes the !! throw, which the catch below turns
                                            // into the same latest-version toast.
                                            if (AppSizeUtils.isUpdata(YSAppUtils.getAppVersionName(), updateBean.versionId!!)) {
                                                mVersionDialogPS = NewVersionDialogKJ(
                                                    this@ProtectActivity,
                                                    updateBean.versionId!!,
                                                    updateBean.versionBody!!,
                                                    updateBean.downloadUrl!!,
                                                    updateBean.mustUpdate!!
                                                )
                                                mVersionDialogPS!!.show()
                                            } else {
                                                ToastUtils.showShort("您已是最新版本")
                                            }
                                        }
                                    } else {
                                        ToastUtils.showShort("您已是最新版本")
                                    }
                                } else {
                                    ToastUtils.showShort("您已是最新版本")
                                }
                            } else {
                                ToastUtils.showShort("您已是最新版本")
                            }
                        } else {
                            ToastUtils.showShort("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        ToastUtils.showShort("您已是最新版本")
                    }
                }
            }

        })
        // Logs the event and then opens the web page keyed "user_agreement" with index 0.
        YSRxUtils.doubleClick(rl_invite1, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ProtectActivity, "xhys")
                WebHelper.showWeb(this@ProtectActivity, "user_agreement", "用户协议", 0)
            }
        })

        // Each of these rows logs its own analytics event key before navigating.
        YSRxUtils.doubleClick(rl_gywm, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ProtectActivity, "gywm")
                startActivity<AboutUsActivity>()
            }
        })
        YSRxUtils.doubleClick(rl_yjfk, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ProtectActivity, "yjfk")
                startActivity<FeedbackActivity>()
            }
        })
        YSRxUtils.doubleClick(rl_ys, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ProtectActivity, "ysxy")
                WebHelper.showWeb(this@ProtectActivity, "privacy_agreement", "隐私政策", 0)
            }
        })
        // First step of a two-step deletion: the dialog is created once and reused, the listener
        // is set again on every click, and agreeing opens the second dialog through
        // showUnRegistAccoutTwo.
        YSRxUtils.doubleClick(rl_delete, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (unRegistAccountDialog == null) {
                    unRegistAccountDialog = DeleteDialogKJ(this@ProtectActivity, 0)
                }
                unRegistAccountDialog!!.setSurekListen(object : DeleteDialogKJ.OnClickListen {
                    override fun onClickAgree() {
                        showUnRegistAccoutTwo()
                    }
                })
                unRegistAccountDialog!!.show()
            }
        })
        YSRxUtils.doubleClick(rl_delete_user, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (deleteUserDialog == null) {
                    deleteUserDialog = DeleteUserDialogKJ(this@ProtectActivity)
                }
                // Confirming shows the 3 s notice and schedules the shared exit task after 3000 ms
                // on mExitHandler.
                deleteUserDialog!!.setSureListen(object : DeleteUserDialogKJ.OnClickListen {
                    override fun onClickSure() {
                        Toast.makeText(
                            this@ProtectActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        mExitHandler.postDelayed(mGoUnlockTask, 3000)
                    }
                })
                deleteUserDialog!!.show()
            }
        })
    }

    /**
     * Everything, including the row refresh, runs inside try, so an exception from a refresh is
     * swallowed and the row keeps its old state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA) {
                getStatu()
            } else if (requestCode == REQUEST_BACKRUN) {
                getWhite()
            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
                getbz()
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Drops pending 500 ms dialog launches and a running update check so they do not fire after
     * the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        updateJob?.cancel()
    }

    /**
     * Runs on every return to the screen, so rows reflect changes the user made in system settings
     * by other routes.
     */
    override fun onResume() {
        super.onResume()
        // 小米和vivo显示6项，后台运行和锁屏显示开关只对它们显示
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            tv_num.text = "6"
            pro_sp.visibility = View.VISIBLE
            pro_nitifa.visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer){
            tv_num.text = "4"
            pro_nitifa.visibility = View.GONE
            pro_sp.visibility = View.GONE
        } else {
            tv_num.text = "4"
            // 其他手机不显示，显示4个
            pro_sp.visibility = View.GONE
            pro_nitifa.visibility = View.GONE
        }
        getStatu()
        // One manufacturer's overlay state comes from its vendor status code through getVivo, and
        // all others use the generic check.
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }
        // vivo后台管理和vivo加锁
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        getWhite()
        getbz()
    }

    override fun setLayoutId(): Int {
        return R.layout.ps_activity_protect_sup
    }


    //调用系统方法请求并将应用添加到电池优化（白名单）
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Second confirmation, created once with type 1 and reused; agreeing shows the 3 s notice and
     * posts mGoUnlockTask after 3000 ms.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = DeleteDialogKJ(this, 1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : DeleteDialogKJ.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@ProtectActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                mExitHandler.postDelayed(mGoUnlockTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }

    /**
     * Both delete confirmations post this same task, so it first drops anything still queued on
     * mExitHandler and the exit steps run once. It then clears the agreement flag, turns push off,
     * clears scan history and closes every activity.
     */
    private val mGoUnlockTask = Runnable {
        mExitHandler.removeCallbacksAndMessages(null)
        YSAppConfig.saveAgreement(false)
        //关闭推送
        YSAC.getInstance().push = false
        ScanResultUtils.clearHistory()
        ActivityUtil.getInstance().popAllActivity()
    }
}
