/*
 * Shows the pages of one scanned document and lets the user add, edit, delete, rename, share and
 * save them, writing each change back through CameraViewModel. The document arrives as a Photo
 * extra plus a record id. initData loads the stored FileDaoBean and finds this document's entry by
 * matching creatTime at nesting level 0, 1 or 2 inside the record's JSON fields. Edits change the
 * in-memory layer, then re-serialize every enclosing layer into fileDaoBean, the only object
 * passed to updateFile. Completion is seen by observing mViewModel.status for a tag string
 * specific to each operation, and a batch mode swaps the page grid for a selectable list.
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
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSPhotoComplateAdapter
import com.rs.scan.flash.adapter.YSPhotoComplateChooseAdapter
import com.rs.scan.flash.bean.YSPhotoAlbumBean
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.dialog.ShareDialogKJ
import com.rs.scan.flash.dialog.ZmPermissionsTipDialogZm
import com.rs.scan.flash.ext.copySdcardFile
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.camera.YSPhotoPreviewActivity
import com.rs.scan.flash.ui.zsscan.ShareFile
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSFileUtils
import com.rs.scan.flash.util.YSMmkvUtil
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.CameraViewModel
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type

class ScanComplateActivity : YSBaseVMActivity<CameraViewModel>() {

    /**
     * The Photo passed in by the caller. Its paths list is the page list shown by mAdapter and is
     * changed in place by adds, edits and deletes, and its creatTime is the key used to find the
     * matching entry in the stored record.
     */
    private var photos: Photo? = null
    /**
     * Nesting depth of the shown page list: 0 uses fileDaoBean.images directly, 1 an entry of
     * fileDaoBean.fileDaoBeans, and 2 an entry of that entry's own fileDaoBeans.
     */
    private var level: Int = 0
    /**
     * Count of pages ticked in batch mode; compared with paths.size to choose between removing the
     * whole entry and removing single pages.
     */
    private var isSelectorNumber = 0
    /**
     * Index into childDatas of the entry matching photos at level 1, or of the parent entry at
     * level 2; it stays 0 when no creatTime matches.
     */
    private var childPositon = 0
    /**
     * Index into childTwoDatas of the level-2 entry whose creatTime matches photos.
     */
    private var childTwoPositon = 0
    /**
     * Top-level record loaded by queryFile. Every save sends this object, so nested edits must be
     * serialized back into it first.
     */
    private var fileDaoBean = FileDaoBean()
    /**
     * Parsed copy of fileDaoBean.fileDaoBeans; changes here take effect only once re-serialized
     * into fileDaoBean.
     */
    private var childDatas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Parsed fileDaoBeans of childDatas[childPositon], filled at level 2 only.
     */
    private var childTwoDatas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Selection rows for batch mode, rebuilt from photos.paths each time batch mode opens, so
     * index j here matches index j in photos.paths.
     */
    private var paths: MutableList<YSPhotoAlbumBean> = mutableListOf()
    private var progressDialog: ProgressDialogKJ? = null
    /**
     * Document type of the matched entry; read by isAdd and forwarded to the camera and preview
     * screens.
     */
    private var contentType: Int = 0
    /**
     * Record id from the intent, passed to queryFile.
     */
    private var id = 0
    private var cardType: String? = null
    private var shareDialog: ShareDialogKJ? = null
    private var permissionDialog: ZmPermissionsTipDialogZm? = null

    /**
     * Both storage permissions, requested together by checkAndRequestStoragePermission.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Selection-list adapter for batch mode; attached to ry_photo_choose only when batch mode
     * opens.
     */
    private val adapter: YSPhotoComplateChooseAdapter by lazy {
        YSPhotoComplateChooseAdapter(this)
    }
    /**
     * Adapter for the normal page grid, fed directly with photos.paths.
     */
    private val mAdapter: YSPhotoComplateAdapter by lazy {
        YSPhotoComplateAdapter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_scan_complate
    }

    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<RecyclerView>(R.id.ry_photo).adapter = mAdapter
        // The document and its level are read from the intent here; initData's observer later
        // branches on level to decide which JSON layer to parse.
        var intent = getIntent()
        if (intent != null) {
            photos = intent.getParcelableExtra<Photo>("photos")
            id = intent.getIntExtra("id", 0)

            photos?.let {
                level = it.level
                findViewById<TextView>(R.id.tv_title).text = it.title
                // The grid is only given a list when there is at least one page.
                if (it.paths != null && it.paths!!.size > 0) {
                    mAdapter.setNewInstance(it.paths)
                }
            }
        }

        // The right-hand button has two roles, told apart by its own label: with the starting
        // label it enters batch mode, with any other label it acts as select-all.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            var text = findViewById<TextView>(R.id.tv_right).text.toString()
            if (text.trim() == "批量") {
                findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_left).text = "取消"
                findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "已选择0项"
                findViewById<TextView>(R.id.tv_right).text = "全选"
                findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
                findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = adapter

                // Selection state is reset on every entry to batch mode, and paths is rebuilt with
                // each page unticked, one row per entry of photos.paths in the same order.
                isSelectorNumber = 0
                paths = mutableListOf()
                photos!!.let {
                    if (it.paths != null) {
                        for (i in it.paths!!.indices) {
                            var bean = YSPhotoAlbumBean()
                            bean.path = it.paths!!.get(i)
                            bean.isChoose = false
                            bean.isShowChoose = false
                            paths.add(bean)
                        }
                    }
                }

                adapter.setNewInstance(paths)
                // The listener is set again each time batch mode opens, and only taps on the
                // choose icon are counted.
                adapter.setOnItemChildClickListener(object :
                    OnItemChildClickListener {
                    override fun onItemChildClick(
                        madapter: BaseQuickAdapter<*, *>, view: View, position: Int
                    ) {
                        if (view.id == R.id.iv_choose_state) {
                            // The counter is adjusted after updateItems by reading the row's
                            // isChoose, so it rises when the row is now ticked and falls when it
                            // is not; ticking two rows and then unticking one shows 1.
                            adapter.updateItems(position)
                            if (paths.get(position).isChoose) {
                                isSelectorNumber += 1
                            } else {
                                isSelectorNumber -= 1
                            }
                            findViewById<TextView>(R.id.tv_title).text = "已选择图片${isSelectorNumber}张"
                        }
                    }
                })
            } else {
                // Select-all sets the counter to the number of rows, for example 7 rows gives 7,
                // and asks the adapter to mark every row ticked; pressing it again gives the same
                // result.
                isSelectorNumber = paths.size
                findViewById<TextView>(R.id.tv_title).text = "已选择${isSelectorNumber}项"
                adapter.updateAllItems(true)
            }
        }

        // Cancel only restores the normal view; no data is changed.
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            showOld()
        }
        // Batch delete: when every row is ticked the whole entry for this document is removed at
        // its level, otherwise only the ticked pages are removed.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_delete), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {
                    if (isSelectorNumber == paths.size) {
                        // At level 0 the whole record is deleted, but only if the loaded record's
                        // creatTime equals that of the passed Photo; otherwise this branch sends
                        // nothing.
                        if (level == 0 && fileDaoBean.creatTime == it.creatTime) {
                            mViewModel.deleteFile(fileDaoBean, "delete_all")
                            mViewModel.status.observe(this@ScanComplateActivity, {
                                if (it == "delete_all") {
                                    YSMmkvUtil.set("isrefresh", true)
                                    finish()
                                }
                            })
                        } else if (level == 1) {
                            // At level 1 the matched entry is dropped from childDatas and the
                            // shortened list is written back, so the record itself stays with one
                            // fewer child.
                            if (childDatas.size > childPositon) {
                                childDatas.removeAt(childPositon)
                                val gson = Gson()
                                fileDaoBean.fileDaoBeans = gson.toJson(childDatas).toString()

                                mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                mViewModel.status.observe(this@ScanComplateActivity, {
                                    if (it == "delete_iamge") {
                                        YSMmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                })
                            }
                        } else if (level == 2) {
                            // At level 2 the entry is removed from childTwoDatas, then both layers
                            // are re-serialized upward: the grandchild list into its parent entry,
                            // then the child list into the record.
                            if (childTwoDatas.size > childTwoPositon) {
                                val gson = Gson()
                                childTwoDatas.removeAt(childTwoPositon)
                                childDatas[childPositon].fileDaoBeans = gson.toJson(childTwoDatas).toString()
                                fileDaoBean.fileDaoBeans= gson.toJson(childDatas).toString()

                                mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                mViewModel.status.observe(this@ScanComplateActivity, {
                                    if (it == "delete_iamge") {
                                        YSMmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                })
                            }
                        }
                    } else {
                        // Partial delete. At each level the stored JSON image list is parsed, each
                        // ticked page is removed from it and from photos.paths, and the result is
                        // serialized back up to fileDaoBean.
                        if (level == 0) {
                            if (!fileDaoBean.images.isNullOrEmpty()) {
                                val gson = Gson()
                                val storedImages = gson.fromJson<MutableList<String>>(
                                    fileDaoBean.images,
                                    object :
                                        TypeToken<List<String>>() {

                                    }.type
                                )
                                // Both loops run from the end so removals do not shift indices
                                // still to be visited. Example: pages [a,b,c] with b ticked and
                                // stored [a,b,c] give stored [a,c] and photos.paths [a,c].
                                for (j in it.paths!!.size - 1 downTo 0) {
                                    if (paths.get(j).isChoose) {
                                        for (i in storedImages.size - 1 downTo 0) {
                                            val selectedPath = paths.get(j).path!!
                                            if (selectedPath == storedImages[i]) {
                                                storedImages.removeAt(i)
                                                it.paths!!.removeAt(j)
                                            }
                                        }
                                    }

                                }
                                fileDaoBean.images = gson.toJson(storedImages).toString()


                            }
                        } else if (level == 1) {

                            // Same removal as level 0 but on the matched child's images, then
                            // fileDaoBean.fileDaoBeans is rewritten from childDatas.
                            if (childDatas.size > childPositon) {
                                if (!childDatas.get(childPositon).images.isNullOrEmpty()) {
                                    val gson = Gson()
                                    val storedImages = gson.fromJson<MutableList<String>>(
                                        childDatas.get(childPositon).images,
                                        object :
                                            TypeToken<List<String>>() {

                                        }.type
                                    )
                                    for (j in it.paths!!.size - 1 downTo 0) {
                                        if (paths.get(j).isChoose) {
                                            for (i in storedImages.size - 1 downTo 0) {
                                                val selectedPath = paths.get(j).path!!
                                                if (selectedPath == storedImages[i]) {
                                                    storedImages.removeAt(i)
                                                    it.paths!!.removeAt(j)
                                                }
                                            }
                                        }

                                    }
                                    childDatas.get(childPositon).images = gson.toJson(storedImages).toString()
                                    fileDaoBean.fileDaoBeans= gson.toJson(childDatas).toString()


                                }
                            }

                        } else if (level == 2) {

                            // Level 2 repeats it on the grandchild's images and then rewrites two
                            // layers: childTwoDatas into the parent entry, and childDatas into the
                            // record.
                            if (childTwoDatas.size > childTwoPositon) {
                                if (!childTwoDatas.get(childTwoPositon).images.isNullOrEmpty()) {
                                    val gson = Gson()
                                    val storedImages = gson.fromJson<MutableList<String>>(
                                        childTwoDatas.get(childTwoPositon).images,
                                        object :
                                            TypeToken<List<String>>() {

                                        }.type
                                    )
                                    for (j in it.paths!!.size - 1 downTo 0) {
                                        if (paths.get(j).isChoose) {
                                            for (i in storedImages.size - 1 downTo 0) {
                                                val selectedPath = paths.get(j).path!!

                                                if (selectedPath == storedImages[i]) {
                                                    storedImages.removeAt(i)
                                                    it.paths!!.removeAt(j)
                                                }
                                            }
                                        }
                                    }
                                    childTwoDatas.get(childTwoPositon).images = gson.toJson(storedImages).toString()

                                    val childOne = childDatas.get(childPositon)
                                    childOne.fileDaoBeans = gson.toJson(childTwoDatas).toString()
                                    fileDaoBean.fileDaoBeans= gson.toJson(childDatas).toString()


                                }
                            }
                        }
                        // A single update follows whichever level ran. On its tag the screen
                        // leaves batch mode and redraws the grid, which already holds the pages
                        // left in photos.paths.
                        mViewModel.updateFile(fileDaoBean, "delete_iamge")
                        mViewModel.status.observe(this@ScanComplateActivity, {
                            if (it == "delete_iamge") {
                                YSMmkvUtil.set("isrefresh", true)
                                showOld()
                                mAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                }

            }
        })
        // Edit opens the preview in edit mode with request code 1008; onActivityResult replaces
        // the page list when it comes back with result 1009.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_edit), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(this@ScanComplateActivity, YSPhotoPreviewActivity::class.java).putExtra(
                        "photos",
                        photos
                    ).putExtra("contentType", contentType).putExtra("cardType", cardType)
                        .putExtra("isEdit", true), 1008
                )
            }
        })

        // Adding is capped at 20 pages in total. The camera is told how many more are allowed, for
        // example 15 existing pages passes 5, and it returns through request code 600.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_add), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (photos!!.paths!!.size < 20) {
                    startActivityForResult(
                        Intent(this@ScanComplateActivity, YSCameraNewActivity::class.java).putExtra(
                            "contentType",
                            contentType
                        ).putExtra("isagin", 2)
                            .putExtra("isSelectorqNumber", 20 - photos!!.paths!!.size)
                            .putExtra("cardType", cardType)
                        , 600
                    )
                } else {
                    ToastUtils.showShort("当前已有20张图片，不可继续添加")
                }
            }
        })

        // Share dialog actions by type: 0 saves a PDF and 1 saves images, both after the storage
        // permission check; 2 shares the page files; 3 renames the document to the entered text.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                shareDialog = ShareDialogKJ(this@ScanComplateActivity, photos!!.title)
                shareDialog!!.showDialog(supportFragmentManager)
                shareDialog!!.setOnSelectSaveListener(object : ShareDialogKJ.OnSelectSaveListener {
                    override fun save(type: Int, content: String) {
                        when (type) {
                            0 -> {
                                checkAndRequestStoragePermission(1)
                            }

                            1 -> {
                                checkAndRequestStoragePermission(2)
                            }

                            2 -> {
                                // A single page is shared as one File, several pages as a list in
                                // page order.
                                if (photos!!.paths!!.size == 1) {
                                    ShareFile.openFileByApp(this@ScanComplateActivity, File(photos!!.paths!!.get(0)))
                                } else {
                                    var files = mutableListOf<File>()
                                    for (i in 0 until photos!!.paths!!.size) {
                                        files.add(File(photos!!.paths!!.get(i)))
                                    }
                                    ShareFile.openFileByApp(this@ScanComplateActivity, files)
                                }
                            }

                            3 -> {
                                updateNameDao(content)
                            }
                        }
                    }
                })
            }
        })

    }

    /**
     * Restores the normal view after batch mode: back button, document title, bottom bar and page
     * grid return, while the delete button and selection list are hidden. isSelectorNumber and
     * paths are left as they are; entering batch mode resets them.
     */
    fun showOld() {
        findViewById<TextView>(R.id.tv_left).text = ""
        findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = photos!!.title
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.VISIBLE
    }


    override fun initVM(): CameraViewModel =
        getViewModel()

    /**
     * Loads the stored record by id behind a progress dialog and, when it arrives, locates this
     * document's entry by level. A null record means the file no longer exists, so a toast is
     * shown and the screen closes.
     */
    override fun initData() {
        mViewModel.apply {

            showProgressDialog()
            queryFile(this@ScanComplateActivity.id)
            fileBean.observe(this@ScanComplateActivity, {
                if (null != it) {
                    fileDaoBean = it
                    // Level 0: type and cardType come straight from the record.
                    if (level == 0) {
                        contentType = fileDaoBean.type
                        cardType = fileDaoBean.cardType
                    } else if (level == 1) {
                        // Level 1: parse the record's child list, empty when the field is blank,
                        // and take the first child whose creatTime equals the passed Photo's.
                        var type: Type = object : TypeToken<List<FileDaoBean>>() {}.type
                        val gson = Gson()
                        childDatas = if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()) {
                            gson.fromJson<MutableList<FileDaoBean>>(
                                fileDaoBean.fileDaoBeans,
                                type
                            )
                        } else {
                            mutableListOf()
                        }
                        if (childDatas.size > 0) {
                            for (i in 0 until childDatas.size) {
                                if (childDatas.get(i).creatTime != null && childDatas.get(i).creatTime == photos!!.creatTime) {
                                    childPositon = i
                                    contentType = childDatas.get(i).type
                                    cardType = childDatas.get(i).cardType
                                    break
                                }

                            }
                        }


                    } else if (level == 2) {
                        // Level 2: search each child's own list for a grandchild with a matching
                        // creatTime; the labelled break stops both loops at the first hit, after
                        // both indices are recorded.
                        val gson = Gson()
                        var type: Type =
                            object : TypeToken<List<FileDaoBean>>() {}.type
                        childDatas = if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()) {
                            gson.fromJson<MutableList<FileDaoBean>>(
                                fileDaoBean.fileDaoBeans,
                                type
                            )
                        } else {
                            mutableListOf()
                        }
                        if (childDatas.size > 0) {
                            search@ for (j in 0 until childDatas.size) {
                                if (!childDatas.get(j).fileDaoBeans.isNullOrEmpty()) {
                                    childTwoDatas = gson.fromJson(
                                        childDatas.get(j).fileDaoBeans,
                                        type
                                    )
                                }
                                if (childTwoDatas.size > 0) {
                                    for (i in 0 until childTwoDatas.size) {
                                        if (childTwoDatas.get(i).creatTime != null && childTwoDatas.get(i).creatTime == photos!!.creatTime) {
                                            childTwoPositon = i
                                            contentType = childTwoDatas.get(i).type
                                            cardType = childTwoDatas.get(i).cardType
                                            childPositon = j
                                            break@search
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Whether adding is allowed depends on contentType and cardType, so it is
                    // decided only after they are read from the matched entry.
                    if (isAdd()) {
                        findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                    progressDialog?.dismiss()
                } else {
                    progressDialog?.dismiss()
                    ToastUtils.showShort("当前文件已被删除")
                    finish()
                }
            })
        }
    }

    override fun startObserve() {
    }

    /**
     * Allows adding only below 20 pages, and only for type 0, or for type 2 with one of the five
     * listed cardType names. Example: type 2, a listed card, 19 pages gives true; 20 pages falls
     * through to false; any other type gives false.
     */
    private fun isAdd(): Boolean {

        if (contentType == 2) {
            if (cardType == "卡证" || cardType == "护照" || cardType == "户口本" || cardType == "银行卡" || cardType == "驾驶证") {
                if (photos!!.paths!!.size < 20) {
                    return true
                }
            } else {
                return false
            }
        }else if (contentType == 0 &&photos!!.paths!!.size < 20 ){
            return true

        }


        return false
    }

    /**
     * The dialog is created once and reused, so every dismiss call elsewhere targets the same
     * instance.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogKJ(this, 1)
        }
        progressDialog!!.showDialog(supportFragmentManager)
    }

    /**
     * Handles two returns: the camera (600 with result 601) appends new pages, and the preview
     * (1008 with result 1009) replaces them. Both then save the full page list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val returnedPhotos = data.getParcelableExtra<Photo>("photos")
                // New pages are appended after the existing ones, in the order they were returned.
                photos!!.paths!!.addAll(returnedPhotos!!.paths!!)
                mAdapter.notifyDataSetChanged()

                photos?.let {

                    showProgressDialog()

                    // A copy of the page list is passed on, so the stored JSON mirrors
                    // photos.paths at this moment.
                    var paths = mutableListOf<String>()
                    for (i in 0 until it.paths!!.size) {
                        paths.add(it.paths!!.get(i))
                    }

                    updateDaoImage(paths)

                    // With exactly 20 pages the add button is hidden at once, without waiting for
                    // isAdd.
                    if (paths.size == 20) {
                        findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                }

            }
            if (requestCode == 1008 && resultCode == 1009 && data != null) {
                val returnedPhotos = data.getParcelableExtra<Photo>("photos")

                // The edit result replaces the whole list, so pages removed or reordered in the
                // preview take effect.
                photos!!.paths = mutableListOf()
                photos!!.paths!!.addAll(returnedPhotos!!.paths!!)
                mAdapter.setNewInstance(photos!!.paths)


                photos?.let {

                    showProgressDialog()

                    var paths = mutableListOf<String>()
                    for (i in 0 until it.paths!!.size) {
                        paths.add(it.paths!!.get(i))
                    }
                    updateDaoImage(paths)
                }

            }
        } catch (e: Exception) {
        }

    }


    /**
     * Writes a page list into the images field at the current level and re-serializes each
     * enclosing layer before saving. At levels 1 and 2 nothing is saved if the stored indices are
     * out of range.
     */
    private fun updateDaoImage(paths: MutableList<String>) {
        if (level == 0) {

            var gson = Gson()
            fileDaoBean.images = gson.toJson(paths).toString()
            updateImagesAction(fileDaoBean)

        } else if (level == 1) {
            if (childDatas.size > childPositon) {
                var gson = Gson()
                var child = childDatas[childPositon]
                child.images = gson.toJson(paths).toString()
                fileDaoBean.fileDaoBeans = gson.toJson(childDatas).toString()

                updateImagesAction(fileDaoBean)
            }
        } else if (level == 2) {

            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {
                var gson = Gson()
                var grandchild = childTwoDatas[childTwoPositon]
                grandchild.images = gson.toJson(paths).toString()

                val childOne = childDatas[childPositon]
                childOne.fileDaoBeans = gson.toJson(childTwoDatas).toString()

                fileDaoBean.fileDaoBeans = gson.toJson(childDatas).toString()

                updateImagesAction(fileDaoBean)
            }
        }

    }

    /**
     * Sends the record to updateFile with its own tag. On that tag it sets the stored isrefresh
     * flag, closes the progress dialog and redraws the selection adapter.
     */
    private fun updateImagesAction(photo: FileDaoBean) {
        mViewModel.updateFile(photo, "complate_update_images")
        mViewModel.status.observe(this@ScanComplateActivity, {
            if (it == "complate_update_images") {
                YSMmkvUtil.set("isrefresh", true)
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Renames the document at its level: the title is set on the matched entry and the enclosing
     * layers are re-serialized. The header and photos.title change only after the status tag for
     * this update is observed.
     */
    fun updateNameDao(content: String) {
        if (level == 0) {
            fileDaoBean.title = content
            mViewModel.updateFile(fileDaoBean, "complate_update_name")
            mViewModel.status.observe(this, {
                if (it == "complate_update_name") {
                    YSMmkvUtil.set("isrefresh", true)
                    photos!!.title = content
                    findViewById<TextView>(R.id.tv_title).text = content

                }
            })
        } else if (level == 1) {
            if (childDatas.size > childPositon) {
                childDatas.get(childPositon).title = content

                val gson = Gson()
                fileDaoBean.fileDaoBeans = gson.toJson(childDatas).toString()

                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.status.observe(this, {
                    if (it == "complate_update_name") {
                        YSMmkvUtil.set("isrefresh", true)
                        photos!!.title = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                })
            }
        } else if (level == 2) {
            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {
                childTwoDatas.get(childTwoPositon).title = content
                val gson = Gson()
                val childOne = childDatas[childPositon]
                childOne.fileDaoBeans = gson.toJson(childTwoDatas).toString()

                fileDaoBean.fileDaoBeans = gson.toJson(childDatas).toString()

                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.status.observe(this, {
                    if (it == "complate_update_name") {
                        YSMmkvUtil.set("isrefresh", true)
                        photos!!.title = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                })
            }
        }


    }


    /**
     * Requests both storage permissions as one combined result. Type 1 writes every page into one
     * PDF file; type 2 copies every page as a PNG into the app folder and registers it with
     * MediaStore.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestStoragePermission(type: Int) {
        val rxPermissions = RxPermissions(this@ScanComplateActivity)
        rxPermissions
            .requestEachCombined(*storagePermissions)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        if (type == 1) {

                            // The PDF goes in a folder named after the app under YSFileUtils' root
                            // path, with the current millisecond as its name; each page is passed
                            // to imageToPDF with the same target path.
                            val appDir =
                                File(YSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name))
                            val pdfDir =
                                File(appDir.path + "/" + System.currentTimeMillis() + ".pdf")
                            for (i in 0 until photos!!.paths!!.size) {
                                ShareFile.imageToPDF(
                                    photos!!.paths!!.get(i),
                                    pdfDir.absolutePath
                                )
                                // The success toast appears once, after the last page, and only if
                                // the PDF file exists at that point.
                                if (i == photos!!.paths!!.size - 1 && pdfDir.exists()) {
                                    ToastUtils.showShort("保存本地成功")
                                }
                            }
                        } else if (type == 2) {

                            val appDir =
                                File(YSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name))
                            for (i in 0 until photos!!.paths!!.size) {
                                // The folder is created on the first pass if it is missing, before
                                // any copy is made.
                                if (!appDir.exists()) {
                                    appDir.mkdirs()
                                }
                                // Each copy is named by the current millisecond and its page index.
                                val file =
                                    File(appDir, System.currentTimeMillis().toString() + "_" + i + ".png")
                                copySdcardFile(
                                    photos!!.paths!!.get(i),
                                    file.absolutePath
                                )

                                //保存图片后发送广播通知更新数据库
                                val values = ContentValues()
                                // The MediaStore entry gets the copied file's bytes and the scan
                                // broadcast names the copy, so it shows up in the gallery.
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                                contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values
                                )!!.let { contentResolver.openOutputStream(it)!!.use { out -> out.write(file.readBytes()) } }
                                sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + file.absolutePath)
                                    )
                                )
                            }
                            // Shown once, after every page has been copied and inserted.
                            ToastUtils.showShort("保存成功")


                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // A denial with a rationale and a permanent denial both lead to the same
                        // settings prompt.
                        showWaringDialog()

                    } else {
                        showWaringDialog()
                    }
                }
            })
    }

    /**
     * Reuses one tip dialog. Confirming closes it and opens this app's system details page with
     * request code 799.
     */
    private fun showWaringDialog() {
        if (this.permissionDialog == null) {
            this.permissionDialog = ZmPermissionsTipDialogZm(this)
        }

        permissionDialog!!.setOnSelectButtonListener(object :
            ZmPermissionsTipDialogZm.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this@ScanComplateActivity.packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }

        })
        permissionDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
