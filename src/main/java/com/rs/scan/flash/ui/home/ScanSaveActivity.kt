/*
 * Lets the user finish a scanned document: it shows the pages passed in as a Photo extra and
 * offers renaming, choosing a save location, saving to the gallery, sharing as images or a PDF,
 * and completing. The save-location dialog fills the location fields (level, positon, childPositon
 * and the entry lists). toComplate later reads these fields to insert a new top-level record or to
 * rewrite a folder record's JSON child list through CameraViewModel. toNext then watches the view
 * model's LiveData and, once the write reports back, closes the shared progress dialog and opens
 * ScanComplateActivity. updateProgress drives that one progress dialog for every loop over the
 * pages.
 */
package com.rs.scan.flash.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.CommonTipDialog
import com.rs.scan.flash.dialog.EditContentDialog
import com.rs.scan.flash.dialog.FileButtomDialogKJ
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.dialog.ZmPermissionsTipDialogZm
import com.rs.scan.flash.ext.copySdcardFile
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.zsscan.ShareFile
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSFileUtils
import com.rs.scan.flash.util.YSMmkvUtil
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.CameraViewModel

import java.io.File

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

import io.reactivex.functions.Consumer
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ScanSaveActivity : YSBaseVMActivity<CameraViewModel>() {

    /**
     * A new one is made on each tap of the save-location label, and its callback writes the chosen
     * location into the fields below.
     */
    var fileButtomDialog: FileButtomDialogKJ? = null
    /**
     * Top-level entries handed over by the save-location dialog, which positon indexes into. When
     * this list is empty, toComplate inserts a top-level record whatever level holds.
     */
    var datas = mutableListOf<FileDaoBean>()
    /**
     * Read from the contentType extra, or 0 if it is absent, and copied into the type of every
     * record built here.
     */
    var contentType = 0
    /**
     * Read from the cardType extra and stored as an empty string in records when null.
     */
    var cardType: String? = null
    /**
     * Depth of the chosen location: 0 is the top level, 1 is a folder in datas, and 2 is a folder
     * inside that folder.
     */
    var level = 0
    var positon = 0
    /**
     * Record id from the save dialog, sent to the completion screen after an update. An insert
     * sends the new row id instead.
     */
    var id = 0
    /**
     * At level 2 the save callback rebuilds this list to hold only the folder entries of
     * datas[positon], so childPositon counts folders only.
     */
    private var childDatas = mutableListOf<FileDaoBean>()
    /**
     * All entries of the chosen parent as the save dialog gives them. At level 1 this list becomes
     * the parent's new child list.
     */
    private var childDatasAll = mutableListOf<FileDaoBean>()
    private var childTwoDatasAll = mutableListOf<FileDaoBean>()
    var childPositon = 0
    var photos: Photo? = null
    var dialog: ProgressDialogKJ? = null
    /**
     * While this is true, the complete button does nothing.
     */
    var isLoad = false
    var isComplate = false

    var permissionDialog: ZmPermissionsTipDialogZm? = null
    private var commonTipDialog: CommonTipDialog? = null
    private var editContentDialog: EditContentDialog? = null
    /**
     * Both are requested together, so one combined result decides what happens.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Asks for both storage permissions as one combined request. Type 1 means the pages go to the
     * album once the permission is granted, and any other type ends after the check. A refusal
     * shows the settings prompt whether or not the system would still show a rationale.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission(type: Int) {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEachCombined(*storagePermissions)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        if (type == 1) {
                            saveAlbum()
                        }
                    } else {
                        if (permission.shouldShowRequestPermissionRationale) {
                            showWaringDialog()
                        } else {
                            showWaringDialog()
                        }
                    }
                }
            })
    }

    /**
     * Builds a top-level (level 0) record from photos. Its creation time is also written back to
     * photos, which toNext later passes to the completion screen. The page paths are stored as a
     * JSON array in images, and each copied path moves the progress on, e.g. 1, 2, 3 of 3 for
     * three pages.
     */
    private fun insertFile() {
        val fileDaoBean = FileDaoBean()
        fileDaoBean.isFolder = false
        fileDaoBean.title = photos!!.title
        fileDaoBean.creatTime = System.currentTimeMillis()
        photos!!.creatTime = fileDaoBean.creatTime!!
        photos!!.level = 0
        fileDaoBean.level = 0
        fileDaoBean.type = contentType
        fileDaoBean.cardType = cardType?:""
        val mdatas = mutableListOf<String>()
        for (i in 0 until photos!!.paths!!.size) {
            mdatas.add(photos!!.paths!![i])
            updateProgress(i + 1)

        }
        // Gson stores the paths as a JSON string array, e.g. two pages become ["/a.jpg","/b.jpg"].
        val imgs = Gson().toJson(mdatas)
        fileDaoBean.images = imgs
        insertFile(fileDaoBean)
    }

    /**
     * Writes a changed folder record, then registers the observers that wait for the result. The
     * save_update tag must match the one toNext checks.
     */
    private fun updateFile(fileDaoBean: FileDaoBean) {
        mViewModel.updateFile(fileDaoBean, "save_update")
        toNext("save_update")
    }

    /**
     * Inserts a new record and waits under the save_id_insert tag for the new row id from the view
     * model's id LiveData.
     */
    private fun insertFile(fileDaoBean: FileDaoBean) {
        mViewModel.insertFile(fileDaoBean, "save_id_insert")
        toNext("save_id_insert")
    }

    /**
     * Copies every page into an app-named folder under YSFileUtils.getRootPath(), adds each copy
     * to the MediaStore and writes its bytes into the new entry. The progress calls show something
     * only if the progress dialog is already open, since this method does not open it. Nothing
     * happens when photos is null.
     */
    private fun saveAlbum() {
        if (photos != null) {
            val rootPath = YSFileUtils.getRootPath().toString() + "/${resources.getString(R.string.app_name)}"
            updateProgress(0)
            var pagesDone = 0
            // pagesDone runs one ahead of the page index, so with three pages the dialog shows 0, then 1,
            // 2 and 3 of 3.
            for (i in 0 until photos!!.paths!!.size) {
                updateProgress(pagesDone + 1)
                pagesDone++
                if (!File(rootPath).exists()) File(rootPath).mkdirs()
                val file = File(rootPath, System.currentTimeMillis().toString() + ".png")
                copySdcardFile(photos!!.paths!![i], file.getAbsolutePath())
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                contentValues.put(
                    MediaStore.Images.Media.MIME_TYPE,
                    "image/png"
                );
//        插入相册
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )!!.let { contentResolver.openOutputStream(it)!!.use { out -> out.write(file.readBytes()) } }
//        保存后通知相册更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())
                    )
                )
            }
            // Shown once after all pages, not once per page.
            ToastUtils.showShort("保存成功")
        }

    }

    /**
     * Confirming closes the activity without saving the captured pages. The dialog is built once
     * and reused, but its listener is set again on every call.
     */
    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = CommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog?.show()
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")
    }


    /**
     * Shown after storage permission is refused. Its confirm button opens this app's system
     * settings page, started for result with request code 799.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) permissionDialog = ZmPermissionsTipDialogZm(this)
        permissionDialog!!.setOnSelectButtonListener(
            object : ZmPermissionsTipDialogZm.OnSelectQuitListener {
                override fun sure() {
                    permissionDialog!!.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, 799)
                }
            })
        permissionDialog?.show()
    }

    /**
     * The complete button reaches this method, and all the work happens in toComplate.
     */
    private fun showView() {
        toComplate()
    }

    /**
     * Saves the document to the chosen location with the progress dialog open. Level 0, or an
     * empty datas, inserts a new top-level record. Levels 1 and 2 add a file entry to a folder's
     * JSON child list and then update datas[positon], the top-level record that holds it.
     */
    private fun toComplate() {
        // Set before the save call: a save that finishes at once reaches the observers in toNext
        // while they are registered, and they open the completion screen only when this is true.
        isComplate = true
        if (dialog == null) dialog = ProgressDialogKJ(this)
        dialog!!.showDialog(supportFragmentManager)
        updateProgress(0)
        if (datas.size > 0) {
            if (level == 0) {
                insertFile()
            } else if (level == 1) {
                //文件夹下一级
                val fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()
                photos!!.creatTime = fileDaoBean.creatTime!!
                fileDaoBean.level = 1
                photos!!.level = 1
                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType ?: ""
                val mdatas = mutableListOf<String>()
                for (i in 0 until photos!!.paths!!.size) {
                    mdatas.add(photos!!.paths!![i])
                    updateProgress(i + 1)
                }
                val imgs = Gson().toJson(mdatas)
                fileDaoBean.images = imgs
                childDatas.add(fileDaoBean)
                childDatasAll.add(fileDaoBean)
                // The parent's child list becomes all its earlier entries plus the new file, e.g.
                // two entries become three.
                datas[positon].fileDaoBeans =
                    Gson().toJson(if (childDatasAll != null) childDatasAll else childDatas)
                updateFile(datas[positon])
            } else if (level == 2) {
                //二级
                val fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()
                photos!!.creatTime = fileDaoBean.creatTime!!
                fileDaoBean.level = 2
                photos!!.level = 2
                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType ?: ""
                val mdatas = mutableListOf<String>()
                var pagesDone = 0
                for (i in 0 until photos!!.paths!!.size) {
                    mdatas.add(photos!!.paths!![i])
                    updateProgress(pagesDone + 1)
                    pagesDone++
                }
                val imgs = Gson().toJson(mdatas)
                fileDaoBean.images = imgs

                // TypeToken keeps the generic List<FileDaoBean> type, so Gson can rebuild the
                // entries.
                val type = object : TypeToken<List<FileDaoBean>>() {}.type
                var mchildDatas = mutableListOf<FileDaoBean>()
                // Reads the chosen subfolder's own children, adds the new file and writes the list
                // back. An empty or missing list starts fresh.
                if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()) mchildDatas =
                    Gson().fromJson(childDatas[childPositon].fileDaoBeans, type)
                mchildDatas.add(fileDaoBean)
                childDatas[childPositon].fileDaoBeans = Gson().toJson(mchildDatas)
                // At this point childDatas holds only folders, so the parent's non-folder entries
                // from childDatasAll are added back before it is stored. Folders A and B plus file
                // c give A, B, c.
                for (i in 0 until childDatasAll!!.size) {
                    if (!childDatasAll!![i].isFolder) {
                        childDatas.add(childDatasAll!![i])
                    }
                }
                datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                updateFile(datas[positon])
            }
        } else {
            insertFile()
        }
    }

    /**
     * Registers observers on both the status and the id LiveData, with this activity as owner. The
     * event tag decides which one reacts, and the other's callback does nothing. The reacting
     * callback sets the isrefresh flag in MMKV, closes the progress dialog and, when isComplate is
     * set, opens the completion screen with photos and finishes. Each call adds new observers.
     */
    private fun toNext(event: String) {
        mViewModel.status.observe(this, Observer<String> {
            if (event == "save_update") {
                YSMmkvUtil.set("isrefresh", true)
                if (this.dialog != null) {
                    this.dialog!!.dismiss()
                }
                if (isComplate) {
                    startActivity(
                        Intent(
                            this,
                            ScanComplateActivity::class.java
                        ).putExtra("id", id).putExtra("photos", photos)
                    )
                    finish()
                }
            }
        })
        mViewModel.id.observe(this, Observer<Long> {
            if (event == "save_id_insert") {
                YSMmkvUtil.set("isrefresh", true)
                if (this.dialog != null) {
                    this.dialog!!.dismiss()
                }
                if (isComplate) {
                    startActivity(
                        Intent(
                            this,
                            ScanComplateActivity::class.java
                        ).putExtra("id", it.toInt()).putExtra("photos", photos)
                    )
                    finish()
                }
            }
        })
    }

    //更新进度
    private fun updateProgress(progress: Int) {
        // Runs on the UI thread and updates only while the progress dialog's inner dialog is
        // showing. The total is always the page count, so progress is a page number from 0 up to
        // paths.size.
        runOnUiThread {
            if (dialog != null && dialog!!.dialog != null && dialog!!.dialog!!.isShowing) {
                dialog!!.updateProgress(
                    progress,
                    photos!!.paths!!.size
                )
            }
        }
    }

    /**
     * Reads the photos, contentType and cardType extras and wires every button. When photos is
     * set, its first page is loaded as the preview, so it must have at least one path.
     */
    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        val intent = getIntent()
        if (intent != null) {
            photos = intent.getParcelableExtra<Photo>("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            if (photos != null) {
                findViewById<TextView>(R.id.tv_title).text = photos!!.title
                Glide.with(this).load(photos!!.paths!![0])
                    .into(findViewById<ImageView>(R.id.iv_photo))
                findViewById<TextView>(R.id.tv_photo_number).text =
                    photos!!.paths!!.size.toString()
            }
        }
        // The rename dialog is built once, with the title at the first tap. An empty entry changes
        // nothing, while a non-empty one also renames photos, which every later save and share
        // uses.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            //重命名
            if (editContentDialog == null) editContentDialog =
                EditContentDialog(this, "重命名", "重命名", photos!!.title)
            editContentDialog!!.setConfirmListen(object :
                EditContentDialog.OnClickListen {
                override fun onClickConfrim(content: String) {
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_title).text = content
                        photos?.title = content
                    }
                }
            })
            editContentDialog!!.show()
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            // Each tap makes a new dialog that is given the view model, and the listener is
            // attached after showNow.
            fileButtomDialog = FileButtomDialogKJ(this,mViewModel)
            fileButtomDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
            fileButtomDialog!!.setOnSelectSaveListener(object :
                FileButtomDialogKJ.OnSelectSaveListener {
                override fun save(
                    mid: Int,
                    mdatas: MutableList<FileDaoBean>,
                    mlevel: Int,
                    mpositon: Int,
                    mchildPositon: Int,
                    mchildDatasAll: MutableList<FileDaoBean>,
                    mchildTwoDatasAll: MutableList<FileDaoBean>
                ) {
                    // Only stores the chosen location for toComplate and saves nothing.
                    id = mid
                    datas = mdatas
                    level = mlevel
                    positon = mpositon
                    childPositon = mchildPositon
                    childDatasAll = mchildDatasAll
                    childTwoDatasAll = mchildTwoDatasAll

                    if (level == 0) {
                        findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                    } else if (level == 1) {
                        findViewById<TextView>(R.id.tv_save_index).text = datas[positon].title.toString()
                    } else {
                        //二级
                        if (!datas[positon].fileDaoBeans.isNullOrEmpty()) {
                            // Keeps only the folders from the parent's JSON list, so childPositon
                            // indexes among folders. For entries [file, folderA, folderB],
                            // childPositon 1 selects folderB. When the parent has no stored list,
                            // childDatas and the label stay as they were.
                            childDatas = mutableListOf()
                            val type = object : TypeToken<List<FileDaoBean>>() {}.type
                            val mchildDatas: MutableList<FileDaoBean> = Gson().fromJson(
                                datas[positon].fileDaoBeans,
                                type
                            )
                            if (mchildDatas.size > 0) {
                                for (i in 0 until mchildDatas.size) {
                                    if (mchildDatas[i].isFolder) {
                                        childDatas.add(mchildDatas[i])
                                    }
                                }
                            }
                            findViewById<TextView>(R.id.tv_save_index).text =
                                childDatas[childPositon].title.toString()
                        }
                    }
                }

            })
        }
        // Saving to the album always goes through the permission check, and type 1 selects
        // saveAlbum.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_save_album), object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestStoragePermission(1)
            }
        })

        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_photo), object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                if (photos != null) {
                    // One page is shared as a single file, and several pages as a list.
                    if (photos!!.paths!!.size == 1) {
                        ShareFile.openFileByApp(this@ScanSaveActivity, File(photos!!.paths!![0]))

                    } else {
                        val files = mutableListOf<File>()
                        for (i in 0 until photos!!.paths!!.size) {
                            files.add(File(photos!!.paths!![i]))
                        }
                        ShareFile.openFileByApp(this@ScanSaveActivity, files)
                    }

                }
            }
        })

        // Converts each page in turn into the same PDF path with the progress dialog open, then
        // shares the file if it exists.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_pdf), object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                if (photos != null) {
                    val rootPath =
                        YSFileUtils.getRootPath().toString() + "/${resources.getString(R.string.app_name)}"
                    // The name comes from the current time, in the same app folder that album
                    // copies use.
                    val file = File(rootPath + "/" + System.currentTimeMillis() + ".pdf")
                    if (dialog == null) dialog = ProgressDialogKJ(this@ScanSaveActivity)
                    dialog!!.showDialog(supportFragmentManager)
                    updateProgress(0)
                    var pagesDone = 0
                    for (i in 0 until photos!!.paths!!.size) {
                        updateProgress(pagesDone + 1)
                        pagesDone++
                        ShareFile.imageToPDF(
                            photos!!.paths!![i],
                            file.getAbsolutePath()
                        )
                    }
                    if (pagesDone == photos!!.paths!!.size) {
                        if (dialog != null) dialog!!.dismiss()
                        if (file.exists()) {
                            ShareFile.openPdfByApp(this@ScanSaveActivity, file)
                        }
                    }

                }
            }
        })
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_complate), object : YSRxUtils.OnEvent{
            @SuppressLint("SuspiciousIndentation")
            override fun onEventClick() {
                if (!isLoad)
                    showView()

            }
        })
    }

    /**
     * The view model comes from Koin.
     */
    override fun initVM(): CameraViewModel =
        getViewModel(CameraViewModel::class)

    /**
     * Back uses the same confirmation as the back arrow instead of closing at once.
     */
    override fun onBackPressed() {
        showBackTip()
    }


    override fun setLayoutId(): Int = R.layout.activity_scan_save


    override fun initData() {

    }

    override fun startObserve() {
    }


    override fun onDestroy() {
        super.onDestroy()
    }

}
