/*
 * Base activity that fixes the startup order for its subclasses: theme, super.onCreate, layout,
 * portrait lock, registration with ActivityUtil, status bar styling, then initView and finally
 * initData. One progress dialog fragment is created on first use and shared by the show and
 * dismiss methods.
 */
package com.rs.scan.flash.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.rs.scan.flash.R
import com.rs.scan.flash.ext.appTheme
import com.rs.scan.flash.ui.ProgressDialogFragmentYS
import com.rs.scan.flash.util.ActivityUtil

import com.gyf.immersionbar.ImmersionBar

abstract class YSBaseActivity : AppCompatActivity() {

    lateinit var progressDialogFragment: ProgressDialogFragmentYS

    abstract fun setLayoutId(): Int
    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.init()
    }

    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies when the window is
        // created.
        setTheme(appTheme)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // A failure here is ignored, so creation continues without the portrait lock.
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        // Each activity added here is removed again in onDestroy.
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }

    /**
     * 显示等待框
     */
    fun showProgressDialog(resId: Int) {
        if (!this::progressDialogFragment.isInitialized)
            progressDialogFragment = ProgressDialogFragmentYS.newInstance()

        // The isAdded check keeps repeated calls from showing the dialog twice.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(supportFragmentManager, resId, false)
        }
    }

    /**
     * 关闭等待框
     */
    fun dismissProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            if (progressDialogFragment.isAdded) {
                // This dismisses the dialog even after the activity state has been saved.
                progressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }
}
