/*
 * Runs the app's main screen: a bottom bar of four tabs (home, documents, translation, alarm)
 * around a centre camera button, with one tab fragment visible at a time in fl_container. Each tab
 * click resets every tab's look with updateDefault, hides all created fragments with hideFragment,
 * then adds or shows the chosen fragment in the same transaction. The ll_* views' isSelected flags
 * record the current tab, and a tap on that tab is ignored. An "intent" extra on the launching or
 * new intent can name a scan type, which leads through network and OCR-token checks to the camera
 * screen. Back needs two presses within two seconds to finish.
 */
package com.rs.scan.flash.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.rs.scan.flash.R
import com.rs.scan.flash.alarm.AlarmClockFragment
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.fy.TranslationFragment
import com.rs.scan.flash.ui.base.YSBaseActivity
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.home.NewHomeFragment
import com.rs.scan.flash.ui.mine.MineDocumentFragment
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.ui.zsscan.YSOcrUtil
import com.rs.scan.flash.util.ObjectUtils
import com.rs.scan.flash.util.isInternetAvailable

import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar

class MainActivityZs : YSBaseActivity() {

    var lastIntent: Intent? = null
    var builder: NotificationCompat.Builder? = null
    /**
     * Written to and read from the saved state bundle under "last_position" in onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private var lastPosition: Int = 0
    /**
     * Request code that toCamera passes to startActivityForResult for the camera screen.
     */
    val REQUEST_CODE_GENERAL_BASIC_MAIN: Int = 102
    val REQUEST_CODE_SCAN_MAIN: Int = 104

    override fun setLayoutId(): Int {
        return R.layout.ps_activity_main_sup
    }

    override fun initData() {
    }

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast instead of finishing.
     */
    private var firstTime: Long = 0

    //预加载时间
    var loadTime = 0L

    val handler: Handler = Handler()



    var isbz = false
    /**
     * Each tab fragment stays null until its tab is first opened. After it is added it is only
     * hidden and shown, so its state lasts across tab switches.
     */
    private var homeFragment: NewHomeFragment? = null
    var mineDocumentFragment: MineDocumentFragment? = null
    private var translationFragment: TranslationFragment? = null
    private var alarmFragment: AlarmClockFragment? = null
    /**
     * Hides each tab fragment that exists, inside the caller's transaction. The caller shows or
     * adds the chosen fragment in that same transaction before commit, so the switch applies as
     * one step.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (mineDocumentFragment != null) {
            transaction.hide(mineDocumentFragment!!)
        }
        if (translationFragment != null) {
            transaction.hide(translationFragment!!)
        }
        if (alarmFragment != null) {
            transaction.hide(alarmFragment!!)
        }
    }

    /**
     * Needs homeFragment to be non-null, which initView sets just before calling this. It adds the
     * home tab as the first content and highlights tab one.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val fm = supportFragmentManager //设置默认Fragment
        val transaction: FragmentTransaction = fm.beginTransaction()
        // Tab fragments that the framework restored after a recreation are not in the fields, so
        // they are removed and the tabs start afresh from the home tab.
        fm.fragments.filter { it.id == R.id.fl_container }.forEach { transaction.remove(it) }
        //将第一个fragment加入布局
        transaction.add(R.id.fl_container, homeFragment!!)
        transaction.commit()

        //改变TextView的字体颜色 为 高亮
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
        // Marking tab one selected makes a tap on ll_one return early instead of adding home a
        // second time.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Returns all four tabs to grey text, unselected icons and isSelected false, so the click
     * handler can highlight only the newly chosen tab. It also clears isSelected on the centre
     * button iv_two.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<ImageView>(R.id.iv_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_cccccc))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_cccccc))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_cccccc))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color_cccccc))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_document)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_fy)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.icon_alarm)
    }

    /**
     * Records loadTime, makes sure the home fragment exists, shows it as the default tab, then
     * wires the four tab listeners and the centre camera button.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loadTime = System.currentTimeMillis()
        if (homeFragment == null) homeFragment = NewHomeFragment()
        setDefaultFragment()

        // Each tab listener follows the same order: skip if already selected, set the camera
        // button's visibility, reset all tabs, hide fragments, set the status bar font, add or
        // show the tab's fragment, highlight it, commit, then set the backgrounds.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }
            findViewById<ImageView>(R.id.iv_two).visibility = View.VISIBLE
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (homeFragment == null) {
                homeFragment = NewHomeFragment()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            transaction.commit()
            // The home tab uses a white content background and the bottom bar image.
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
            findViewById<LinearLayout>(R.id.ll_bg).setBackgroundResource(R.mipmap.ic_nagivation_bottom)
        }

        // The centre button opens the camera screen with contentType 0 through startActivity.
        // Unlike toCamera, it passes no output path and expects no result.
        findViewById<ImageView>(R.id.iv_two).setOnClickListener {
            val intent = Intent(this, YSCameraNewActivity::class.java)
            intent.putExtra("contentType", 0)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            findViewById<ImageView>(R.id.iv_two).visibility = View.VISIBLE
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (mineDocumentFragment == null) {
                mineDocumentFragment = MineDocumentFragment()
                transaction.add(R.id.fl_container, mineDocumentFragment!!)
            } else {
                transaction.show(mineDocumentFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_document_selector)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
            // The documents tab alone uses the light grey content background.
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
            findViewById<LinearLayout>(R.id.ll_bg).setBackgroundResource(R.mipmap.ic_nagivation_bottom)
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }
            // The translation tab hides the centre camera button and switches the status bar to
            // light icons (dark font off). Every other tab restores both.
            findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            if (translationFragment == null) {
                translationFragment = TranslationFragment()
                transaction.add(R.id.fl_container, translationFragment!!)
            } else {
                transaction.show(translationFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_fy_selector)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            transaction.commit()
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
            // Resource 0 clears the bottom bar's background image while this tab is shown. The
            // other tabs set the image again.
            findViewById<LinearLayout>(R.id.ll_bg).setBackgroundResource(0)
        }

        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_five).isSelected) {
                return@setOnClickListener
            }
            findViewById<ImageView>(R.id.iv_two).visibility = View.VISIBLE
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (alarmFragment == null) {
                alarmFragment = AlarmClockFragment()
                transaction.add(R.id.fl_container, alarmFragment!!)
            } else {
                transaction.show(alarmFragment!!)
            }
            findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.icon_alarm_selector)
            findViewById<LinearLayout>(R.id.ll_five).isSelected = true
            transaction.commit()
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
            findViewById<LinearLayout>(R.id.ll_bg).setBackgroundResource(R.mipmap.ic_nagivation_bottom)
        }
    }


    /**
     * Finishes only when two presses come within 2000 ms. Example: with firstTime 0, a press at
     * 10000 shows the toast and stores 10000; a press at 11500 gives 1500, which is not over 2000,
     * so the activity finishes; a press at 12500 instead gives 2500 and shows the toast again.
     */
    override fun onBackPressed() {
        // 两次返回间隔不超过2秒时退出
        val secondTime: Long = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launching intent may carry a scan action under the "intent" key. Only the four scan
        // names below lead anywhere, and other values are ignored.
        val action = intent.getStringExtra("intent")
        if (ObjectUtils.isNotEmpty(action)) {
            when (action) {
                "DocumentScan", "TextScan", "QrCodeScan", "DCScan" -> {
                    // With no network a toast is shown and no camera is opened.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // When no OCR token is held yet, OCR is initialised first and the camera opens
                    // only if the callback reports true. When the token is already held, the
                    // camera opens at once.
                    if (!YSAppConfig.hasGotToken()) {
                        YSOcrUtil.initOcr(this, object : YSOcrUtil.InitListener {
                            override fun onResult(result: Boolean?) {
                                if (result!!) {
                                    toCamera(action)
                                }
                            }
                        })
                    } else {
                        toCamera(action)
                    }
                }
            }
            // Clears the handled action from the activity's intent.
            intent.removeExtra("intent")
        }
    }


    /**
     * Opens the camera screen for a result, with a save path from FileUtil.getSaveFile. The action
     * is mapped to a numeric contentType: DCScan 0, TextScan 1, DocumentScan 2, QrCodeScan 3,
     * anything else 0. For example, "QrCodeScan" sends 3.
     */
    private fun toCamera(action: String?) {
        val intent = Intent(this, YSCameraNewActivity::class.java)
        val sdFile = FileUtil.getSaveFile(this)
        intent.putExtra("outputFilePath", sdFile.absolutePath)
        intent.putExtra("contentType", "general")
        val type = when (action) {
            "DCScan" -> 0
            "TextScan" -> 1
            "DocumentScan" -> 2
            "QrCodeScan" -> 3
            else -> 0
        }
        intent.putExtra("contentType", type)
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC_MAIN)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Handles the same scan actions as onCreate, but reads them from the newly delivered intent
     * while the activity is already running.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent!!.getStringExtra("intent")
        if (ObjectUtils.isNotEmpty(action)) {
            when (action) {
                    "DocumentScan", "TextScan", "QrCodeScan", "DCScan" -> {
                if (!isInternetAvailable()) {
                    Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!YSAppConfig.hasGotToken()) {
                    YSOcrUtil.initOcr(this, object : YSOcrUtil.InitListener {
                        override fun onResult(result: Boolean?) {
                            if (result!!) {
                                toCamera(action)
                            }
                        }
                    })
                } else {
                    toCamera(action)
                }
            }
            }
            // Removes the extra from the activity's held intent, this.intent, not from the intent
            // parameter read above.
            this.intent.removeExtra("intent")
        }
    }

    /**
     * 对Fragment的保存状态进行恢复
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }


}
