/*
 * Runs a camera screen that captures photos in four modes chosen by contentType, where mode 3
 * scans QR codes through an image analyzer, and hands the collected image paths to a preview
 * screen or back to the caller. Launch extras read in initCameta set the mode, the isagin session
 * kind and the photo limit. The view model then supplies tab names and card types, which the
 * observers turn into mode tabs and a card list. startCamera binds preview, capture and analysis
 * use cases, and runs again when the mode needs a different analyzer, after permission is granted,
 * and on resume after onPause unbound everything. Taken paths pile up in photos,
 * showCommonTipDialog guards every action that would discard them, and results from the album,
 * preview and settings screens come back through onActivityResult by request and result code.
 */
package com.rs.scan.flash.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSCardTypeAdapter
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.CommonTipDialog
import com.rs.scan.flash.dialog.ZmPermissionsTipDialogZm
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.home.ScanSaveActivity
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.util.DateUtilsYS
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.view.GridView
import com.rs.scan.flash.vm.CameraViewModel
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.properties.Delegates

class YSCameraNewActivity : YSBaseVMActivity<CameraViewModel>() {

    /**
     * Set once the provider future completes in startCamera. onPause uses it to unbind, and while
     * it is null onPause leaves isPauese unset, so onResume does not rebind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    /**
     * Rebuilt on every startCamera call. The flash toggle, the display listener and the
     * orientation listener all write to whichever instance is current, and do nothing while it is
     * null.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * True when the last bind used the QR analyzer. showFunciton compares it with the new mode and
     * calls checkAndRequestPermission, which rebinds the camera, only when the two disagree.
     */
    private var isQr = false
    /**
     * Absolute paths of the photos taken in this round. A non-empty list makes showCommonTipDialog
     * ask for confirmation before any action that would drop them.
     */
    private var photos = mutableListOf<String>()
    private var cardTipDialog: CommonTipDialog? = null
    private var commonTipDialog: CommonTipDialog? = null
    private val mAdapter by lazy { YSCardTypeAdapter(this) }
    /**
     * Stays -1 until the posted runnable in initCameta reads the preview's display id.
     * displayListener ignores changes to any other display.
     */
    private var displayId = -1
    private var contentType: Int = 0
    /**
     * Upper bound on photos in multi-shot mode, checked in takePhoto. It is 20 by default, set per
     * card type in addcardMarket, and set to isSelectorqNumber when isagin is not 0.
     */
    var numberTip = 20
    /**
     * Launch extra, 0 by default. Any non-zero value makes toPreview and the album result return
     * photos to the caller with result code 601 instead of opening the preview screen. The value 1
     * also forces single-shot mode.
     */
    private var isagin = 0
    private var isSelectorqNumber = 0
    /**
     * Card type name. It is set by the card list or the card tip dialog, or read from the launch
     * extras when isagin is not 0. It is passed on to the album, preview and save screens.
     */
    private var cardType: String? = null
    /**
     * Position of the tab for the mode in use. A cancelled switch dialog reselects it.
     */
    private var lastTabPosition = 0
    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Title views of the tabs in the order they were added, so an index here matches a tab
     * position. showFunciton recolours them.
     */
    var tabNames = mutableListOf<TextView>()
    private var permissionDialog: ZmPermissionsTipDialogZm? = null
    /**
     * True between onResume and onStop, and cleared by toPreview. onResult ignores QR results that
     * arrive after a preview has been opened.
     */
    private var isResume = false
    /**
     * Set by onPause only when a provider existed and was unbound, so onResume rebinds only in
     * that case.
     */
    private var isPauese = false
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Starts off. The light button swaps it between OFF and ON, and startCamera builds each
     * ImageCapture with the current value.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newFlashMode ->

    }

    /**
     * Keeps the capture rotation in step with the screen when the display rotates without the
     * activity being recreated. Registered in initCameta and unregistered in onDestroy.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.camera_view)?.let { view ->
                if (displayId == this@YSCameraNewActivity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }
        override fun onDisplayRemoved(displayId: Int) = Unit
    }

    override fun initVM() = getViewModel<CameraViewModel>()

    override fun setLayoutId() = R.layout.activity_camera_new

    override fun initData() {

    }

    /**
     * Order matters here. initCameta must read contentType and isagin from the intent before
     * getFuncationData receives them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this,findViewById(R.id.ly_top_title))
        initCameta()
        mViewModel.getFuncationData(isagin,contentType)
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showCommonTipDialog(4)
        }

        // The grid button's isSelected flag records whether the grid overlay is shown. A click
        // shows or hides the grid and swaps the icon according to the old flag, then flips the
        // flag.
        findViewById<ImageView>(R.id.iv_cameta_gril).apply {
            isSelected = false
        }.setOnClickListener {
            if( findViewById<ImageView>(R.id.iv_cameta_gril).isSelected){
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_gril_close)
                findViewById<GridView>(R.id.gridview).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_grid)
                findViewById<GridView>(R.id.gridview).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =  !findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // Toggles only between OFF and ON. The new mode is applied at once to the bound
            // capture use case, and to later ones through startCamera's builder.
            flashMode = if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_OFF
            } else {
                ImageCapture.FLASH_MODE_ON
            }

            imageCapture?.setFlashMode(flashMode)
        }
        // These buttons and the back paths all go through showCommonTipDialog with a numeric
        // action: 0 tab switch, 1 single shot, 2 multi shot, 3 card back, 4 leave.
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            showCommonTipDialog(1)
        }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            showCommonTipDialog(2)
        }
        // The album from the general modes needs storage permission first. It opens with request
        // code 700.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.album_button),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestStoragePermission()
            }
        })

        // The album from card capture opens directly and also passes cardType. It shares request
        // code 700 with the other album path.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.album_button_one),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                startActivityForResult(Intent(this@YSCameraNewActivity,YSPhotoAlbumActivity::class.java).putExtra("isagin",isagin).putExtra("cardType",cardType).putExtra("contentType",contentType).putExtra("isSelectorqNumber",isSelectorqNumber),700)
            }
        })

        // Ends a multi-shot round. toPreview either returns the photos to the caller or opens the
        // preview, and the mode tabs are shown again.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_more_next),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                toPreview()
                findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE

            }
        })
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_card_back),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                showCommonTipDialog(3)
            }
        })

        // Capture runs only with camera permission. Otherwise the request path binds the camera
        // once permission is granted, and the user must tap again to shoot.
        YSRxUtils.doubleClick(findViewById<ImageView>(R.id.take_photo_button),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                if(ContextCompat.checkSelfPermission(this@YSCameraNewActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    takePhoto()
                }else{
                    checkAndRequestPermission()
                }
            }
        })
        // Picking a card in a fresh session highlights it, records its type and resets the capture
        // state. aginOld() with isBack false leaves the back button invisible through
        // showCardMarket, so it is made visible again right after.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_card_bg -> {
                    if(isagin == 0){
                        mAdapter.updateItem(position)
                        cardType = mAdapter.data[position].type!!
                        aginOld()
                        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
                        findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
                    }

                }
            }
        }
    }

    //0:文档扫描  1：文字识别  2：证件扫描  3：二维码扫描
    fun showFunciton(type: Int){
        // type -1 is the first call after the tabs are built: it highlights and selects the tab
        // for the current contentType. Any other type is a new tab position, whose title turns
        // accent while every other title turns grey. In both cases the when below then sets up the
        // views for contentType.
        if(type== -1){
            // With isagin not 0 the list holds only the current mode's tab, so the highlighted tab
            // name is index 0.
            val index = if(isagin!=0)0 else contentType
            tabNames[index].setTextColor(resources.getColor(R.color.colorAccent))
            val tabs = findViewById<TabLayout>(R.id.tab_function)
            // getTabAt returns null past the last tab, and then ?.select() does nothing. This
            // selection happens before startObserve adds its tab listener.
            tabs.getTabAt(contentType)?.select()
        }else{
            for (index in 0 until tabNames.size) {
                if(type == index){
                    tabNames[index].setTextColor(resources.getColor(R.color.colorAccent))
                }else{
                    tabNames[index].setTextColor(resources.getColor(R.color.color_666666))
                }
            }
        }

        // Each mode shows its own controls. Modes 0 to 2 need the plain analyzer and mode 3 needs
        // the QR analyzer, so the camera is rebound only when isQr does not match the mode.
        when(contentType){
            0->{
                if(isQr){
                    checkAndRequestPermission()
                }
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<YSAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                // Example: with isagin 1 and isSelectorqNumber 1, the single/multi toggle is
                // hidden, single shot is forced and the limit is 1. A fresh session shows the
                // toggle and allows 20.
                if(isagin !=0){
                    numberTip = isSelectorqNumber
                    if(isagin == 1){
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                        findViewById<TextView>(R.id.rb_take_single).isSelected = true
                        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                    }else{
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }
                }else{
                    numberTip = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                }
            }
            1->{
                if(isQr){
                    checkAndRequestPermission()
                }
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<YSAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))

                // Same outcome as mode 0, written the other way round. isagin 1 forces single
                // shot, and any other value shows the toggle.
                if(isagin !=1){
                    // A fresh session allows 20 shots; adding pages (isagin 2) keeps the caller's room.
                    numberTip = if(isagin == 0) 20 else isSelectorqNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                }else{
                    numberTip = isSelectorqNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }



            }
            2->{
                if(isQr){
                    checkAndRequestPermission()
                }
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                // Card mode starts from the card list with the camera controls hidden. The capture
                // area appears once a card is chosen. Card types are fetched again on each entry
                // and arrive through the cardTypes observer.
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<YSAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
                mViewModel.getCardType()
            }
            3->{
                if(!isQr){
                    checkAndRequestPermission()
                }
                // QR mode hides flash, grid and toggle and shows the scanner overlay. Results
                // arrive through onResult, not the shutter.
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<YSAutoScannerView>(R.id.scanner_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            }

        }

    }
    /**
     * Called on the UI thread with each result the QR analyzer reports. A result is acted on only
     * while the activity is resumed and still in QR mode. toPreview clears isResume, so later
     * results are dropped until the next onResume.
     */
    fun onResult(result: String?){
        result?.let {
            if(!it.isNullOrEmpty()&&isResume&&contentType==3){
                toPreview(it)
            }
        }
    }

    /**
     * Observes two view-model streams: the function names that become mode tabs, and the card
     * types that fill the card list.
     */
    override fun startObserve() {
        mViewModel.functions.observe(this, Observer {
            it?.let {
                val tabs = findViewById<TabLayout>(R.id.tab_function)
                // Tabs and tabNames are cleared together so their positions stay aligned.
                tabs.removeAllTabs()
                tabNames.clear()
                it.forEach {
                    addTab(it)
                }
                showFunciton(-1)
                // The listener is added after showFunciton(-1) has selected the starting tab, so
                // that selection opens no dialog. Selecting the tab already in use is ignored,
                // which also keeps the reselect done on cancel from prompting again.
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) { if (tab.position != contentType) showCommonTipDialog(0, tab.position) }
                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
            }

        })
        mViewModel.cardTypes.observe(this, Observer {
            it?.let {
                findViewById<RecyclerView>(R.id.ry_child_function).adapter = mAdapter
                mAdapter.setNewInstance(it)
                // A fresh session asks the user to start with the first card type in the list.
                // Otherwise the card type passed in by the caller is highlighted, its overlay is
                // shown without a back button, and the tabs stay hidden.
                if(isagin == 0){
                    showTakeCardTipDialog(mAdapter.data[0].type!!)
                    findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE

                }else{
                    cardType?.let {
                        // Each known card type name maps to a fixed list position, and any other
                        // name falls back to 0. The position goes straight to updateItem, so it
                        // has to match the order of the list just set.
                        val position = when (it) {
                            "银行卡" -> {
                                0
                            }

                            "身份证" -> {
                                1
                            }

                            "户口本" -> {
                                2
                            }

                            "户口本(双拼)" -> {
                                3
                            }

                            "护照" -> {
                                4
                            }

                            "驾驶证" -> {
                                5
                            }

                            "行驶证" -> {
                                6
                            }

                            "卡证" -> {
                                7
                            }

                            "卡证(双拼)" -> {
                                8
                            }

                            else -> {
                                0
                            }
                        }

                        mAdapter.updateItem(position)
                        showCardMarket(it,false)
                        findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
                    }

                }
            }
        })
    }

    /**
     * Requests the camera permission and, once it is granted, binds the camera through
     * startCamera. This is the path that showFunciton and the return from settings use to rebind.
     * A denial shows the same dialog whether or not the rationale flag is set, and that dialog
     * leads to the app's settings page.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission()
    {
        with(RxPermissions(this)) {

            requestEach( *cameraPermissions)
                .subscribe(object :
                    Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            startCamera()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showWaringDialog()
                        } else {
                            showWaringDialog()
                        }
                    }
                })
        }
    }

    /**
     * Drops all taken photos and resets the single/multi toggle to single, showing it again in
     * modes 0 and 1 of a fresh session. In card mode (contentType 2) it also restores the card
     * list and the overlay for the current cardType. isBack decides whether the back button is shown.
     */
    private fun  aginOld(isBack:Boolean = false){
        // A new list is assigned rather than clearing the old one, so a Photo built from the
        // previous list keeps its paths.
        photos = mutableListOf()
        // In multi-shot mode the counters are redrawn from the now empty list, so they read 0. The
        // thumbnail image is left as it was.
        if(findViewById<RadioButton>(R.id.rb_take_more).isSelected){
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
            showMorePhoto()
        }
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.color333333))
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.shape_fff_15)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.color_FFFFFF))
        findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.transparent)
        findViewById<TextView>(R.id.rb_take_single).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_take_more).visibility = View.VISIBLE
        if(isagin==0&&(contentType==0||contentType==1)){
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
        }
        if(contentType==2){
            findViewById<TextView>(R.id.tv_number).text = "0/2"
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            cardType?.let { showCardMarket(it,isBack) }
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        }

    }
    /**
     * Requests both storage permissions as one combined result, which counts as granted only if
     * every permission is granted, then opens the album with request code 700. This album path
     * sends no cardType extra.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission()
    {
        with(RxPermissions(this)) {

            requestEachCombined(*storagePermissions)
                .subscribe(object :
                    Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            startActivityForResult(Intent(this@YSCameraNewActivity,YSPhotoAlbumActivity::class.java).putExtra("isagin",isagin).putExtra("contentType",contentType).putExtra("isSelectorqNumber",isSelectorqNumber),700)
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showWaringDialog()
                        } else {
                            showWaringDialog()
                        }
                    }
                })
        }
    }

    /**
     * Reads the launch extras, creates the capture executor, registers the display listener, and
     * binds the camera at once if the permission is already held. Otherwise binding happens later,
     * through checkAndRequestPermission.
     */
    private fun initCameta(){
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        intent?.let {
            contentType = it.getIntExtra("contentType",0)
            isagin = it.getIntExtra("isagin",0)
            isSelectorqNumber = it.getIntExtra("isSelectorqNumber",0)
            if(isagin!=0){
                cardType = it.getStringExtra("cardType")
            }
            lastTabPosition = contentType
        }
        // One thread runs both the analyzer and the capture callbacks. onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        flashMode = ImageCapture.FLASH_MODE_OFF
        // The preview's display is attached only after layout, so the id is read in a posted
        // runnable.
        findViewById<PreviewView>(R.id.camera_view).post{
            displayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
        }
        if(isagin!=0){
            numberTip = isSelectorqNumber
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            startCamera()
        }
    }

    /**
     * Works asynchronously: the provider future's listener runs on the main executor and does the
     * binding, so callers return before the camera is bound. Each call builds new use cases and
     * replaces the previous bind.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@Runnable
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@Runnable
            }

            // display is null while the view is not attached, and rotation 0 is used then. The
            // display and orientation listeners correct the capture rotation later.
            val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else Surface.ROTATION_0

            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

            // All three use cases ask for 1080x1920. CameraX treats this as a target and may
            // choose a nearby supported size.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()


            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            val imageAnalysis = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation).build().apply {
                if(contentType==3){
                    setAnalyzer(cameraExecutor, YSQRcodeAnalyzer { result -> runOnUiThread { onResult(result) } })
                    isQr = true
                }else{
                    // In non-QR modes an analyzer that only closes each frame is set, so the same
                    // three use cases are bound in every mode.
                    setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { it.close() })
                    isQr = false
                }

            }

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            try {
                // A variable number of use-cases can be passed here
                cameraProvider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalysis)
                // The surface provider is attached after binding. If binding throws, the exception
                // is only logged and no preview appears.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }

        }, ContextCompat.getMainExecutor(this))



    }

    /**
     * In multi-shot mode a shot is refused once photos holds numberTip paths. Example: a card type
     * with numberTip 2 takes two shots, and a third tap only hides the toggle and shows the limit
     * toast. Single-shot mode has no limit check, because each shot goes straight to preview.
     */
    private fun takePhoto(){
        if(findViewById<RadioButton>(R.id.rb_take_more).isSelected){
            if(photos.size ==numberTip){
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                ToastUtils.showShort("最多支持拍摄"+numberTip+"张")
                return
            }
        }
        takePicture()
    }
    /**
     * Saves one maximum-quality image to a file named by the current time in milliseconds. It then
     * either adds the image to the multi-shot stack or goes to preview.
     */
    private fun takePicture(){
        val imageCapture = imageCapture
            ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            // The saved image is not mirrored.
            isReversedHorizontal = false
        }

        // Create output options object which contains file + metadata
        val file = FileUtil.getSaveFile(this,"${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // The callback runs on cameraExecutor, so the list and view updates are posted to
                // the UI thread.
                runOnUiThread {
                    photos.add(file.absolutePath)
                    if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
                        findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                        showMorePhoto()
                    } else {
                        toPreview()
                    }
                }
            }

            // A failed capture is logged and told to the user. No path is added to photos.
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed", exception)
                ToastUtils.showShort("拍照失败")
            }
        })
    }

    /**
     * Reuses one dialog instance. Its button opens this app's system settings page with request
     * code 799, and onActivityResult asks for the camera permission again when that page returns.
     */
    private fun showWaringDialog() {
        if(permissionDialog==null){
            permissionDialog =   ZmPermissionsTipDialogZm(this)
        }
        permissionDialog!!.setOnSelectButtonListener(object: ZmPermissionsTipDialogZm.OnSelectQuitListener{
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent,799)
            }
        })
        permissionDialog!!.show()

    }

    /**
     * Makes several independent checks in order. Request 799 asks for the camera permission again,
     * and request 700 with result 701 carries a Photo from the album. Result codes 999 and 599 are
     * checked for any request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if(requestCode==799){
                checkAndRequestPermission()
            }
            if(requestCode==700&&resultCode==701&&data!=null){
                // When isagin is not 0, the album's Photo goes straight back to the caller with
                // 601, the same code toPreview uses. Otherwise the Photo opens the preview with
                // request 998 and the capture state is reset.
                val photo = data.getParcelableExtra<Parcelable>("photos") as Photo
                if(isagin!=0){
                    val intent = Intent()
                    intent.putExtra("photos",photo)
                    setResult(601,intent)
                    finish()
                }else{
                    startActivityForResult(Intent(this@YSCameraNewActivity,
                        YSPhotoPreviewActivity::class.java).putExtra("photos",photo).putExtra("contentType",contentType).putExtra("cardType",cardType),998)
                    aginOld()
                    if(contentType==2){findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE}
                }

            }
            // Result 999 is handled per mode. Modes 0 and 2 forward the returned Photo to
            // ScanSaveActivity and close, mode 1 just closes, and mode 3 has no branch.
            if(resultCode==999){
                when(contentType){
                    0->{
                        if(data!=null){
                            val photo = data.getParcelableExtra<Parcelable>("photos") as Photo
                            val intent = Intent(this@YSCameraNewActivity,
                                ScanSaveActivity::class.java).putExtra("photos",photo).putExtra("contentType",contentType)
                            startActivity(intent)
                            finish()

                        }

                    }
                    1->{
                        finish()

                    } 2->{
                    if(data!=null){
                        val photo = data.getParcelableExtra<Parcelable>("photos") as Photo
                        val intent = Intent(this@YSCameraNewActivity,
                            ScanSaveActivity::class.java).putExtra("photos",photo).putExtra("contentType",contentType).putExtra("cardType",cardType)
                        startActivity(intent)
                        finish()

                    }
                }
                }
            }
            // Result 599 closes this screen whatever the request code.
            if(resultCode==599){
                finish()
            }
        }catch (e:Exception){

        }

    }


    /**
     * Back takes the same path as the back icon. It asks for confirmation when photos would be
     * lost, and otherwise closes.
     */
    override fun onBackPressed() {
        showCommonTipDialog(4)
    }

    /**
     * Releases what initCameta and onStart set up: the executor, the display listener and the
     * orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()

        cameraExecutor.shutdown()

        displayManager.unregisterDisplayListener(displayListener)

        // 移除传感器取向监听
        orientationEventListener.disable()
    }
    /**
     * Unbinding frees the camera while the screen is not in front. isPauese tells onResume to bind
     * again.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.let {
            isPauese = true
            it.unbindAll()
        }
    }
    override fun onStop() {
        super.onStop()
        isResume = false
    }
    /**
     * The camera is rebound on resume only after a pause that unbound it. The first resume relies
     * on initCameta having bound it.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        if(isPauese){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                startCamera()
            }
            isPauese = false

        }

    }

    fun showMorePhoto(){
        // Shows the count (and the two-sided card counter) and loads the newest photo as the
        // thumbnail. An empty list leaves the old image in place.
        findViewById<TextView>(R.id.tv_phone_number).text = photos.size.toString()
        findViewById<TextView>(R.id.tv_number).text = "${photos.size}/2"
        if(photos.size>0){
            Glide.with(this).load(photos[photos.size-1]).into(findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    /**
     * With isagin not 0, the collected paths go back to the caller and the screen closes. In a
     * fresh session a Photo is built with the mode's type name, a title made of that name plus the
     * formatted capture time, and the card type or an empty string. In QR mode it also carries the
     * decoded text as topTile. The preview then opens with request 998.
     */
    private fun toPreview(result:String? = null){
        // Cleared first so that onResult ignores any QR result arriving while the preview opens.
        isResume = false
        if(isagin!=0){
            val intent = Intent()
            val photo = Photo(photos = photos)
            intent.putExtra("photos",photo)
            setResult(601,intent)
            finish()
        }else{
            val time = System.currentTimeMillis()
            var typeName = ""
            var topTitle :String? = null
            when(contentType){
                0->{typeName = "文档扫描"}
                1->{typeName = "文字提取"}
                2->{typeName = "证件扫描"}
                3->{
                    typeName = "二维码扫描"
                    topTitle = result
                }
            }
            val photo = Photo(photos, typeName, typeName +DateUtilsYS.convertMsToDate1(time), cardType?:"", 0, time, topTile = if(topTitle.isNullOrEmpty())null else topTitle)
            // Runs after the Photo is built. aginOld assigns photos a new list, so the Photo still
            // holds the taken paths.
            aginOld()
            startActivityForResult(Intent(this@YSCameraNewActivity,
                YSPhotoPreviewActivity::class.java).putExtra("photos",photo).putExtra("contentType",contentType).putExtra("cardType",cardType),998)
        }

    }

    /**
     * Switches to card capture: multi shot is selected, the card album button replaces the general
     * one, tabs and toggle are hidden, and addcardMarket sets the overlay and photo limit.
     * isTakeBack false makes the back button INVISIBLE, so it keeps its space in the layout.
     */
    private fun showCardMarket(cardType:String,isTakeBack:Boolean = true){
        findViewById<TextView>(R.id.rb_take_single).isSelected = false
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = true

        if(isTakeBack){
            findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_card_back).visibility = View.INVISIBLE
        }

        findViewById<TextView>(R.id.album_button).visibility = View.GONE
        findViewById<TextView>(R.id.album_button_one).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        addcardMarket(cardType)
    }

    /**
     * position picks the action: 0 switch to tab typeClTab, 1 single shot, 2 multi shot, 3 back
     * from card capture to the card list, 4 leave. With no photos taken the action runs at once.
     * Otherwise it runs only after the user confirms discarding them.
     */
    fun showCommonTipDialog(position:Int,typeClTab:Int = 0){
        if(!photos.isNullOrEmpty()){
            if(commonTipDialog == null){
                // The dialog is created once, with the message for the first position. setType
                // below sets the message again on every call.
                commonTipDialog =  CommonTipDialog(this,"提示",if(position==0)"切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？")

            }
            // The listeners are set again on every call, so they always act on this call's
            // position and typeClTab.
            commonTipDialog!!.setConfirmListen(object:CommonTipDialog.OnClickListen{
                override fun onClickConfrim() {
                   if(position==4){
                       finish()
                   }else{
                       aginOld()
                       // Example: confirming position 2 outside card mode makes aginOld reset to
                       // single shot, then updateSingleType(2) selects multi shot. In card mode,
                       // positions 1 and 2 only reset, with no toast.
                       if(position==0||contentType==2){
                           if(position==0){
                               lastTabPosition = typeClTab
                               contentType=typeClTab
                               showFunciton(typeClTab)
                           }else if(position==3){
                               findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                               findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                               findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE
                           }
                       }else{
                           updateSingleType(position)
                           ToastUtils.showShort(if(position==1)"启用单张拍摄" else "启用多张拍摄")
                       }
                   }


                }
            })

            commonTipDialog!!.setCancleListen(object :CommonTipDialog.OnCancleClickListen{
                override fun onClickCancle() {
                    // Cancelling a tab switch reselects the previous tab. onTabSelected ignores
                    // that selection because its position still equals contentType.
                    if(position==0){
                        findViewById<TabLayout>(R.id.tab_function).getTabAt(lastTabPosition)?.select()
                    }
                }

            })
            commonTipDialog!!.show()
            commonTipDialog!!.setType(if(position==0) "切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？")

        }else{
            if(position==1||position==2){
                updateSingleType(position)
                ToastUtils.showShort(if(position==1)"启用单张拍摄" else "启用多张拍摄")
            }else{
                if(position==3){
                    aginOld()
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                    findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                    findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE
                }else if(position==0){
                    lastTabPosition = typeClTab
                    contentType=typeClTab
                    aginOld()
                    showFunciton(typeClTab)
                }else{
                    finish()
                }

            }

        }
    }
    /**
     * Sets the overlay image and photo limit for a card type. Three of the types get a limit of 2
     * and the other six get 20, and only one type shows the n/2 counter. An unknown name changes
     * neither. After the table, isagin 1 forces single shot, and any non-zero isagin replaces the
     * limit with isSelectorqNumber.
     */
    private fun addcardMarket(type: String){
        when(type){
            "户口本(双拼)"->{
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_one)

            }
            "卡证"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_three)

            }
            "卡证(双拼)"->{
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_three)

            }
            "驾驶证"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_jiashi_one)

            }
            "行驶证"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_jiashi_one)

            }
            "护照"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_huhzao_one)

            }
            "户口本"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_three)

            }
            "身份证"->{
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_card_id_back)
            }
            "银行卡"->{
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_bank_market)
            }
        }
        if(isagin==1){
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }
        if(isagin!=0){
            numberTip = isSelectorqNumber
        }

    }
    /**
     * Records type as the current card type before the user confirms. The dialog is created once.
     * Confirming resets the screen with the back button shown, shows the capture area and hides
     * the mode tabs.
     */
    private fun showTakeCardTipDialog(type: String){
        cardType = type
        if(cardTipDialog==null){
            cardTipDialog =  CommonTipDialog(this,"","与打印A4纸扫描相同，可直接用于开户申请、事务办理",false,"开始制作")
        }

        cardTipDialog!!.setConfirmListen(object:CommonTipDialog.OnClickListen{
            override fun onClickConfrim() {
                aginOld(true)
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
                findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
            }
        })
        cardTipDialog!!.show()
    }
    /**
     * getTabView also appends the title view to tabNames, so tabs and tabNames grow together.
     */
    fun addTab(tab:String){
        val tabView = getTabView(tab)
        findViewById<TabLayout>(R.id.tab_function).addTab(findViewById<TabLayout>(R.id.tab_function).newTab().setCustomView(tabView))

    }
    /**
     * 1 selects single shot and any other value selects multi shot. takePhoto, takePicture and
     * aginOld read isSelected on the two buttons, and the colours and backgrounds only mirror it.
     */
    private fun updateSingleType(type:Int){
        if(type==1){
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.color333333))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.shape_fff_15)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.color_FFFFFF))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.transparent)
        }else{
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.color333333))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.drawable.shape_fff_15)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.color_FFFFFF))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.color.transparent)
        }

    }

    /**
     * Inflates one custom tab with no parent and records its title view in tabNames.
     */
    @SuppressLint("MissingInflatedId")
    fun getTabView(text:String):View{
        val  view = LayoutInflater.from(this).inflate(R.layout.layout_custom_tab, null)
        val tab = view.findViewById<TextView>(R.id.tv_tab_name)
        tabNames.add(tab)
        tab.text = text
        return view
    }

    /**
     * Created lazily on first use in onStart, enabled there and disabled in onDestroy. It sets the
     * capture rotation from the sensor angle.
     */
    private val orientationEventListener by lazy {
        object : OrientationEventListener(applicationContext) {
            override fun onOrientationChanged(orientation: Int) {
                // 监听传感器取向变化并设置拍摄图像的目标取向。
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return
                }
                // Example: a sensor angle of 90 falls in 46..134 and gives ROTATION_270, and an
                // angle of 200 gives ROTATION_180.
                val rotation = when (orientation) {
                    // Set the target rotation to Surface.ROTATION_0 on incoming Portrait angle range of 315-45.
                    in 315..359, in 0..45 -> {
                        Surface.ROTATION_0
                    }
                    // Set the target rotation to Surface.ROTATION_270 on incoming Landscape angle range of 45-135.
                    in 46..134 -> {
                        Surface.ROTATION_270
                    }
                    // Set the target rotation to Surface.ROTATION_180 on incoming Reverse Portrait angle range of 135-225.
                    in 136..224 -> {
                        Surface.ROTATION_180
                    }
                    // Set the target rotation to Surface.ROTATION_90 on incoming Reverse Landscape angle range of 225-315.
                    in 225..314 -> {
                        Surface.ROTATION_90
                    }
                    else -> return
                }
                // Only the capture use case is rotated here. Preview and analysis keep the
                // rotation they were built with in startCamera.
                imageCapture?.targetRotation = rotation
            }
        }
    }
    /**
     * Enabling here pairs with the disable in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        orientationEventListener.enable()
    }
}
