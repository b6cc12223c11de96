/*
 * Lets the user pick images from the device gallery and returns copies of them to the caller as
 * one Photo result. Once storage permission is granted, getSystemPhotoList fills paths with
 * existing jpg, png, jpeg and bmp files and hands them to the adapter. Taps on an item's choose
 * icon toggle isChoose and keep isSelectorNumber in step, capped by numberTip. The next-step
 * button runs showProgress, which copies each chosen file into app storage while a progress dialog
 * counts up, and toPreview then returns the copies with result code 701. A denied permission leads
 * to a tip dialog that either asks again or opens the app's settings page.
 */
package com.rs.scan.flash.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSChoosePictureAdapter
import com.rs.scan.flash.bean.YSPhotoAlbumBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.dialog.ZmPermissionsTipDialogZm
import com.rs.scan.flash.ext.copySdcardFile
import com.rs.scan.flash.ui.base.YSBaseActivity
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.util.DateUtilsYS
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

class YSPhotoAlbumActivity : YSBaseActivity() {
    /**
     * Read from the intent; it picks the form name in toPreview, and when it is 4, item taps
     * become a single pick with the count fixed at 1.
     */
    private var contentType: Int = 0
    private var isSelectorqNumber: Int = 0
    /**
     * When nonzero, isSelectorqNumber replaces the card-type limit in numberTip, e.g. isagin 1
     * with isSelectorqNumber 3 allows three picks.
     */
    private var isagin: Int = 0
    private var cardType: String? = null
    private var dialog: ProgressDialogKJ? = null
    private var zmPermissionsDialog: ZmPermissionsTipDialogZm? = null
    /**
     * Gallery entries shown by the adapter; the tap handler and showProgress read isChoose on
     * these same beans, so an adapter position is an index here.
     */
    private var paths: MutableList<YSPhotoAlbumBean> = ArrayList()
    private val mAdapter: YSChoosePictureAdapter by lazy { YSChoosePictureAdapter(this) }
    /**
     * Running count of chosen items, raised or lowered after each toggle; updateProgress also uses
     * it as the progress total.
     */
    private var isSelectorNumber: Int = 0
    /**
     * Absolute paths of the copies made in showProgress, reset at its start so a second run does
     * not keep earlier copies.
     */
    private var photos: MutableList<String> = ArrayList()
    private var numberTip: Int = 20 // 最大可选数量
    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album
    }

    // 存储权限
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // Each permission result is handled on its own: a grant loads the gallery, a plain denial
        // offers to ask again (action 1), and a denial with do-not-ask-again offers the settings
        // page (action 2).
        rxPermissions.requestEach(*storagePermissions)
            .subscribe { permission ->
                when {
                    permission.granted -> getSystemPhotoList(this@YSPhotoAlbumActivity)
                    permission.shouldShowRequestPermissionRationale -> {
                        // 只是拒绝未勾选不再询问，下次可以继续请求
                        showPermissionDialog(1)
                    }

                    else -> {
                        // 点击拒绝并勾选不再询问，需要手动开启权限
                        showPermissionDialog(2)
                    }
                }
            }
    }

    private fun showPermissionDialog(
        action: Int
    ) {
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = ZmPermissionsTipDialogZm(this)
        }
        // The dialog is built once and reused, but its listener is replaced on each call so the
        // button acts on the latest action.
        zmPermissionsDialog!!.setOnSelectButtonListener(object : ZmPermissionsTipDialogZm.OnSelectQuitListener {
            override fun sure() {
                if (action == 1) {
                    checkAndRequestPermission()
                } else {
                    // Opens this app's details page in system settings, where the user can turn
                    // the permission on by hand.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }
        })
        zmPermissionsDialog!!.show()
    }

    // 弹出进度条
    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        photos = ArrayList()
        if (dialog == null) {
            dialog = ProgressDialogKJ(this)
        }
        dialog!!.showDialog(supportFragmentManager)
        // Resets the bar to 0 before copying; the total is isSelectorNumber, so with three chosen
        // and one missing file the bar ends at 2 of 3.
        updateProgress(0)
        val size = paths.size
        var i = 0
        var j = 0
        while (j < size) {
            if (paths[j].isChoose) {
                if (paths[j].path.isNullOrEmpty() || !File(paths[j].path).exists()) {
                    j++
                    continue
                }
                // Each selected image is copied into an app save file named by the current time in
                // milliseconds and its list index plus ".jpg", so the result points at copies, not
                // the gallery originals.
                val saveFile =
                    FileUtil.getSaveFile(this, System.currentTimeMillis().toString() + "_" + j + ".jpg")
                val sdcardFilePath = paths[j].path
                val dstFilePath = saveFile.absolutePath
                copySdcardFile(sdcardFilePath, dstFilePath)
                photos.add(saveFile.absolutePath)
                i++
                updateProgress(i)
            }
            j++
        }
        // After the last selected file the dialog closes and the copied pages are returned; a
        // file that no longer exists is skipped.
        dialog?.dismiss()
        // If every chosen file was missing, no result is set and the activity stays open.
        if (photos.isNotEmpty()) toPreview()
    }

    // 预览
    private fun toPreview() {
        // Maps contentType to a form label; any value other than 0 to 4 gives an empty label, so
        // the title is just the date.
        val formName = when (contentType) {
            0 -> "文档扫描"
            4 -> "拍照翻译"
            3 -> "二维码扫描"
            2 -> "证件扫描"
            1 -> "文字提取"
            else -> ""
        }
        val timestamp = System.currentTimeMillis()
        val title =
            formName + DateUtilsYS.convertMsToDate1(timestamp)
        // A missing card type is stored as an empty string rather than null.
        val card = cardType ?: ""
        val photo =
            Photo(
                photos = photos,
                formName = formName,
                title = title,
                cardType = card,
                archive = 0,
                createTime = timestamp
            )
        val intent = Intent()
        intent.putExtra("photos", photo)
        // The caller gets the Photo under the "photos" key with result code 701, then this screen
        // closes.
        setResult(701, intent)
        finish()
    }

    // 更新进度
    @SuppressLint("SetTextI18n")
    private fun updateProgress(currentProgress: Int) {
        // Posted to the UI thread and guarded so a dialog that is not created, not attached or not
        // showing is left alone.
        runOnUiThread {
            if (dialog != null)
                if (dialog!!.dialog != null)
                    if (dialog!!.dialog!!.isShowing)
                        dialog!!.updateProgress(
                            currentProgress,
                            isSelectorNumber
                        )
        }
    }

    // 获取系统相册中的所有照片，并将所有照片加入paths存储起来
    fun getSystemPhotoList(context: Context) {
        // requestEach emits once per permission in storagePermissions, so granting both calls this twice; clearing
        // first keeps the list from holding every photo twice.
        paths.clear()
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        val cursor = cr.query(contentUri, null, null, null, null)
        // On API levels from ICE_CREAM_SANDWICH up, an empty cursor does not return here; it falls
        // through, the loop reads nothing and the adapter gets an empty list. A failure to parse
        // the SDK string is ignored and falls through the same way.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            // DATA holds the file path; getColumnIndexOrThrow throws if that column is absent.
            val imgPath = cursor.getString(
                cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            )
            // The suffix is everything after the last dot, e.g. "/sdcard/IMG_1.JPG" gives "JPG",
            // which is lowercased before the check.
            val suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length)
            // With no dot, lastIndexOf gives -1 and the suffix is the whole path, so e.g.
            // "/sdcard/photo" fails every check and is skipped.
            if (suffix.lowercase().equals("jpg") || suffix.lowercase().equals("png") || suffix.lowercase().equals("jpeg") || suffix.lowercase().equals("bmp")) {
                if (File(imgPath).exists()) {
                    //只添加当前存在的文件
                    val itemPhoto = YSPhotoAlbumBean()
                    itemPhoto.path = imgPath
                    paths.add(itemPhoto)
                }
            }
        }
        try {
            // The cursor is closed once the list is read, on every API level.
            cursor.close()
        } catch (e: Exception) {
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.rv_photo_album)
        mRecyclerView.adapter = mAdapter
        // The adapter is attached and filled each time this runs, so a later grant replaces the
        // shown list with the freshly read one.
        mAdapter.setNewInstance(paths)
    }

    override fun initData() {
    }

    @SuppressLint("SuspiciousIndentation", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val intentSource = intent
        if (intentSource != null) {
            // Missing extras default to 0, which gives the first form name and no limit override.
            contentType = intentSource.getIntExtra("contentType", 0)
            isSelectorqNumber = intentSource.getIntExtra("isSelectorqNumber", 0)
            isagin = intentSource.getIntExtra("isagin", 0)

            intentSource.getStringExtra("cardType")?.let {
                cardType = it
                // The listed card types set the limit to 2 or 20; any other card type keeps the
                // default of 20.
                when (it) {
                    "卡证(双拼)", "户口本(双拼)", "身份证" -> numberTip = 2
                    "卡证", "户口本", "护照", "银行卡", "驾驶证", "行驶证" -> numberTip = 20
                }
            }
            if (isagin != 0) numberTip = isSelectorqNumber
        }
        YSStatusBarUtil.setPaddingSmart(this, findViewById<View>(R.id.ly_top_title))
        checkAndRequestPermission()

        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_choose_state) {
                if (contentType == 4) {
                    mAdapter.updateSingleItems(position)
                    isSelectorNumber = 1
                } else {
                    // At the limit only picking a new item is refused; a chosen item can still be
                    // unchecked, e.g. with numberTip 2 and two chosen, tapping a third shows the
                    // toast while tapping a chosen one drops the count to 1.
                    if (isSelectorNumber == numberTip && !paths[position].isChoose && contentType != 4) {
                        ToastUtils.showShort("最多支持选择$numberTip" + "张")
                    } else {
                        mAdapter.updateItems(position)
                        // The count follows the bean's isChoose as read after updateItems runs.
                        if (paths[position].isChoose)
                            isSelectorNumber++
                        else
                            isSelectorNumber--
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片" + isSelectorNumber + "张"

            }
        }
        //点击下一步
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_next_step), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                // Copying starts only when at least one item is counted; otherwise a toast asks
                // for a picture.
                if (isSelectorNumber > 0) {
                    showProgress()
                } else {
                    ToastUtils.showShort("请选择图片")
                }
            }
        })
    }
}
