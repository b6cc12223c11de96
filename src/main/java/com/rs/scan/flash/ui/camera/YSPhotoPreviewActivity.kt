/*
 * Shows the pages of a capture session in a ViewPager2 and lets the user page through, delete,
 * crop, rotate or retake them before moving on. Which controls appear depends on contentType and
 * cardType, both read from the launching intent in initView. photos holds the page paths.
 * marketPhotos, when set, is a second list that must stay at the same indices. copyPhotos is a
 * scratch copy used by the two-card rotate mode, so its edits reach the real list only on confirm.
 * Each edit saves a new timestamped PNG, puts its path in place at the current pager index and
 * notifies the adapter.
 */
package com.rs.scan.flash.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSPhotoPreviewAdapter
import com.rs.scan.flash.bean.WordsResultBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.CommonTipDialog
import com.rs.scan.flash.dialog.EditContentDialog
import com.rs.scan.flash.dialog.IdentifyTextDialog
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.ext.drawTextToBitmap
import com.rs.scan.flash.ext.readPictureDegree
import com.rs.scan.flash.ext.rotateBitmap
import com.rs.scan.flash.ext.rotaingImageView
import com.rs.scan.flash.ext.saveBitmap
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.CameraViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The ViewModel comes from Koin through initVM, and the layout comes from setLayoutId. The other
 * click listener classes are built with this activity, so the public properties below are part of
 * what they can read and change.
 */
class YSPhotoPreviewActivity : YSBaseVMActivity<CameraViewModel>() {
    /**
     * The pager shows whatever list was last passed to setNewInstance. That is photos.paths
     * normally and copyPhotos.paths once card mode has run.
     */
    val mAdapter: YSPhotoPreviewAdapter by lazy {
        YSPhotoPreviewAdapter(this)
    }
    /**
     * Set only from the intent; when true the delete button is hidden for the whole session.
     */
    var isEdit: Boolean = false

    /**
     * Handed to IdentifyTextDialog the first time it is built. Because the dialog is built only
     * once, assigning a new list here later does not reach an existing dialog, so change the list
     * in place instead.
     */
    var identifyText: MutableList<WordsResultBean> = mutableListOf()

    var identifyTextDialog: IdentifyTextDialog? = null

    /**
     * Most handlers dereference this and its paths with !!, so they assume the intent carried a
     * Photo with a non-null path list.
     */
    var photos: Photo? = null

    /**
     * Built only in card mode (contentType 2 with a two-sided cardType). The rotate-mode handlers
     * use it with !! and rely on that.
     */
    var copyPhotos: Photo? = null

    /**
     * When non-null it is index-aligned with photos.paths. Delete, crop and retake change the same
     * index in both lists, and showCorp and the two-card handlers prefer it over photos as their
     * source.
     */
    var marketPhotos: Photo? = null

    /**
     * The page slot that onActivityResult overwrites with a retaken image. It must hold the index
     * of the page being retaken before the result arrives.
     */
    var aginIndex: Int = 0

    var cardType: String? = null

    var contentType: Int = 0//1：裁剪  2：证件  3：扫码

    var commonTipDialog: CommonTipDialog? = null

    var editContentDialog: EditContentDialog? = null

    /**
     * Progress dialog. updateProgress only forwards values while it is showing.
     */
    var dialog: ProgressDialogKJ? = null

    /**
     * The total passed on is the current page count. For example, progress 2 with five pages calls
     * updateProgress(2, 5). photos and its paths must be non-null while the dialog is showing.
     */
    fun updateProgress(progress: Int) {
        if (dialog?.dialog?.isShowing == true) {
            dialog?.updateProgress(progress, photos!!.paths!!.size)
        }
    }

    /**
     * The dialog is created once and reused. The confirm listener is set again on every call,
     * replacing the previous one, and confirming finishes the activity without keeping the pages.
     */
    fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = CommonTipDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        commonTipDialog?.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog?.show()
        commonTipDialog?.setTitle("提示")
        commonTipDialog?.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    override fun initVM(): CameraViewModel =
        getViewModel(CameraViewModel::class)

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_preview
    }

    /**
     * Intent extras are read first because every view setup and click handler below reads photos,
     * contentType or cardType.
     */
    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        // A missing contentType defaults to 0, which matches no branch of the when below, so only
        // the base layout is used.
        intent?.also {
            photos = it.getParcelableExtra<Photo>("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")
            isEdit = it.getBooleanExtra("isEdit", false)
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        // Same rule as onBackPressed: QR mode (3) closes at once, and every other mode asks first.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (contentType != 3) {
                showBackTip()
            } else {
                finish()
            }
        }
        // Keeps one neighbouring page on each side of the current one alive.
        findViewById<ViewPager2>(R.id.imgs_viewpager).apply {
            offscreenPageLimit = 1
        }
        // The pager first shows photos.paths, and the counter starts at page one, e.g. "1/4" for
        // four pages.
        photos?.also {
            findViewById<ViewPager2>(R.id.imgs_viewpager).apply {
                this.adapter = mAdapter
                mAdapter.setNewInstance(it.paths)
            }
            findViewById<TextView>(R.id.tv_photo_number).text =
                "1/${it.paths!!.size}"
        }
        // Values follow the existing comment on contentType. Any other value leaves the layout as
        // inflated.
        when (contentType) {
            // QR mode shows the decoded text with export and copy, and hides the pager, the page
            // selector and every editing control.
            3 -> {
                photos?.also {
                    it.qrtext?.also {
                        findViewById<TextView>(R.id.tv_qr_text).text = it
                    }
                }
                findViewById<TextView>(R.id.tv_qr_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_export).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
            }
            // Crop mode shows rotate-left and relabels the crop button, and hides retake and
            // watermark.
            1 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
            }
            2 -> {
                // Matched with contains, so any cardType holding one of these three substrings
                // counts as a two-sided card. Any other card type keeps the plain pager.
                if (cardType?.contains("身份证") == true ||
                    cardType?.contains("户口本(双拼)") == true ||
                    cardType?.contains("卡证(双拼)") == true
                ) {
                    // The path list is a fresh copy, so rotating pages in copyPhotos leaves
                    // photos.paths untouched until the rotate mode is confirmed.
                    copyPhotos = Photo(
                        mutableListOf<String>().also { it.addAll(photos!!.paths!!) },
                        photos!!.type,
                        photos!!.title,
                        cardType ?: "",
                        0,
                        photos!!.creatTime
                    )
                    // Swaps the pager for the stacked two-image view. The adapter is then pointed
                    // at the copy, so later pager edits in this mode act on copyPhotos.
                    showCardTwo()
                    copyPhotos?.also {
                        mAdapter.setNewInstance(it.paths)
                    }
                }
            }
        }
        // Updates the counter and arrow states from photos.paths.size. Example with three pages:
        // position 0 shows "1/3" with back disabled, and position 2 shows "3/3" with next
        // disabled. With one page both arrows stay disabled.
        findViewById<ViewPager2>(R.id.imgs_viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    photos?.also {
                        val currentPoisition = position + 1
                        findViewById<TextView>(R.id.tv_photo_number).text =
                            "${currentPoisition}/${it.paths!!.size}"
                        if (it.paths!!.size == 1) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                        } else {
                            if (currentPoisition == 1) {
                                findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                                findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                                findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                                findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                            } else if (currentPoisition == it.paths!!.size) {
                                findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                                findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                                findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                                findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                            } else {
                                findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                                findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                                findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                                findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                            }
                        }
                    }
                }
            })
        // Moves back one page. The page callback disables this arrow on the first page.
        findViewById<ImageView>(R.id.iv_back_photo)
            .setOnClickListener {
                findViewById<ViewPager2>(R.id.imgs_viewpager).apply {
                    setCurrentItem(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1)
                }
            }
        // Moves forward one page. The page callback disables this arrow on the last page.
        findViewById<ImageView>(R.id.iv_next_photo)
            .setOnClickListener {
                findViewById<ViewPager2>(R.id.imgs_viewpager).apply {
                    setCurrentItem(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1)
                }
            }
        // Removes the current index from photos and the same index from copyPhotos and
        // marketPhotos, so the lists stay aligned. Deleting the last remaining page finishes the
        // activity.
        findViewById<ImageView>(R.id.iv_delete)
            .setOnClickListener {
                photos?.also {
                    if (it.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                        it.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        copyPhotos?.also { copy ->
                            copy.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                        marketPhotos?.also { market ->
                            market.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                        mAdapter.notifyDataSetChanged()
                        if (it.paths!!.size == 0) {
                            findViewById<TextView>(R.id.tv_photo_number).text = "0/0"
                            finish()
                        } else {
                            // The pager may still report the old index, so it is clamped to the
                            // new size. Deleting page 3 of 3 gives min(3, 2), so the counter shows
                            // "2/2".
                            findViewById<TextView>(R.id.tv_photo_number).text =
                                "${minOf(findViewById<ViewPager2>(
                                    R.id.imgs_viewpager
                                ).currentItem + 1, it.paths!!.size)}/${it.paths!!.size}"
                            // Reloads the card thumbnails: index 0 goes to iv_one and each later
                            // index to iv_two, so with two or more pages the last one loaded is
                            // what iv_two shows.
                            for (index in photos!!.paths!!.indices) {
                                if (index == 0) {
                                    Glide.with(this)
                                        .load(photos!!.paths!![index])
                                        .into(findViewById<ImageView>(R.id.iv_one))
                                } else {
                                    Glide.with(this)
                                        .load(photos!!.paths!![index])
                                        .into(findViewById<ImageView>(R.id.iv_two))
                                }
                            }
                            if (photos!!.paths!!.size < 2) {
                                findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        // Retake, watermark, export and complete are handled by separate listener classes that
        // receive this activity.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot), AginShootListener(this))
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_wate_matermark), WateMatermarkListener(this))
        // Copies the scanned QR text to the clipboard. Nothing happens and no toast appears when
        // the photo has no qrtext.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_copy), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                photos?.also {
                    it.qrtext?.also {
                        val clip: ClipboardManager =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData: ClipData = ClipData.newPlainText("Label", it)
                        clip.setPrimaryClip(clipData)
                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_export), ExportListener(this))
        // Opens the crop panel on the current page.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_corp_photo), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(true)
            }
        })
        // Closes the crop panel and discards the selection.
        YSRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_colse), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })
        // Crops the current image to the overlay frame. If crop returns null the panel stays open.
        // If saving fails the panel closes and nothing changes.
        YSRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_complate), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                val recr: Rect = findViewById<FrameOverlayView>(R.id.overlay_view).frameRect
                //获取裁剪后的图片并显示
                val bm: Bitmap? = findViewById<CropView>(R.id.crop_view).crop(recr)
                if (bm != null) {
                    val file = FileUtil.getSaveFile(
                        this@YSPhotoPreviewActivity,
                        "${System.currentTimeMillis()}.png"
                    )
                    if (saveBitmap(
                            bm,
                            file
                        )
                    ) {
                        // The cropped bitmap is recycled only after it is written. Its new path
                        // then replaces the current index in marketPhotos (when set) and in
                        // photos.
                        bm.recycle()
                        marketPhotos?.also {
                            it.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                file.absolutePath
                        }
                        photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                            file.absolutePath
                        mAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    showCorp(false)
                }
            }
        })
        // Rotates the current page 90 degrees left and saves it as a new PNG in place. Returns
        // early when there are no pages.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (photos == null || photos!!.paths!!.size == 0) {
                    return
                }
                val options = BitmapFactory.Options()
                var bitmap = BitmapFactory.decodeFile(
                    photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
                    options
                )  //加载图片
                //避免出现图片显示方向错误的问题
                val degree: Int = readPictureDegree(photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                if (degree != 0) {
                    bitmap = rotateBitmap(bitmap, degree)
                }
                if (bitmap != null) {
                    rotaingImageView(-90, bitmap)?.also {
                        val file = FileUtil.getSaveFile(
                            this@YSPhotoPreviewActivity,
                            "${System.currentTimeMillis()}.png"
                        )
                        if (saveBitmap(it, file)) {
                            it.recycle()
                            photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                file.absolutePath
                            mAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                    }
                }
            }
        })
        // Enters the two-card rotate mode. The scratch copy is reloaded from marketPhotos if set,
        // otherwise from photos, so edits left over from a cancelled visit are dropped. Only
        // reachable after showCardTwo, which runs right after copyPhotos is built.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    copyPhotos!!.paths = mutableListOf<String>()
                        .also {
                            it.addAll(marketPhotos!!.paths!!)
                        }
                } else {
                    copyPhotos!!.paths = mutableListOf<String>().also { it.addAll(photos!!.paths!!) }
                }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()
            }
        })
        // Cancel leaves the rotations in copyPhotos unapplied, and the next visit reloads the
        // copy.
        YSRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_colse), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }
        })
        // Confirm copies the scratch list into marketPhotos if set, otherwise into photos, and
        // redraws the two thumbnails. The second thumbnail is hidden when only one page remains.
        YSRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_complate), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    marketPhotos!!.paths = mutableListOf<String>().also {
                        it.addAll(copyPhotos!!.paths!!)
                    }
                    Glide.with(this@YSPhotoPreviewActivity)
                        .load(marketPhotos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (marketPhotos!!.paths!!.size >= 2) {
                        Glide.with(this@YSPhotoPreviewActivity)
                            .load(marketPhotos!!.paths!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                } else {
                    photos!!.paths = mutableListOf<String>().also {
                        it.addAll(copyPhotos!!.paths!!)
                    }
                    Glide.with(this@YSPhotoPreviewActivity)
                        .load(photos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (photos!!.paths!!.size >= 2) {
                        Glide.with(this@YSPhotoPreviewActivity)
                            .load(photos!!.paths!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                }

                closeLeftTwo()
            }
        })
        // Same decode, EXIF, -90 and save pipeline as tv_to_left, but applied to copyPhotos, the
        // list the adapter shows in this mode.
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one_action), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                if (copyPhotos == null || copyPhotos!!.paths!!.size == 0) {
                    return
                }
                val options = BitmapFactory.Options()
                var bitmap = BitmapFactory.decodeFile(
                    copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
                    options
                )  //加载图片
                //避免出现图片显示方向错误的问题
                val degree: Int =
                    readPictureDegree(copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                if (degree != 0) {
                    bitmap = rotateBitmap(bitmap, degree)
                }
                if (bitmap != null) {
                    rotaingImageView(-90, bitmap)?.also {
                        val file = FileUtil.getSaveFile(
                            this@YSPhotoPreviewActivity,
                            "${System.currentTimeMillis()}.png"
                        )
                        if (saveBitmap(it, file)) {
                            it.recycle()
                            copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                file.absolutePath
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
        // The complete action is handled by ComplteListener with this activity.
        YSRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ly_complte), ComplteListener(this@YSPhotoPreviewActivity))
    }

    /**
     * The dialog is created once with identifyText. The selection listener is attached after each
     * showDialog call.
     */
    fun showIdentifyTextDialog() {
        if (identifyTextDialog == null) {
            identifyTextDialog = IdentifyTextDialog(
                this,
                identifyText
            )
        }
        identifyTextDialog?.showDialog(supportFragmentManager)
        identifyTextDialog?.setOnSelectButtonListener(IdentifyTextSelectListener(this))//选中的文字
    }

    /**
     * photos.paths must have at least one entry because index 0 is loaded without a check. The
     * second image loads only when there are two or more.
     */
    private fun showCardTwo() {
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        Glide.with(this)
            .load(photos!!.paths!![0])
            .into(findViewById<ImageView>(R.id.iv_one))
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this)
                .load(photos!!.paths!![1])
                .into(findViewById<ImageView>(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Showing hides the pager and bottom bar and loads the current page into CropView, from
     * marketPhotos if set, otherwise from photos. The index is checked against the list size
     * first. Hiding restores them and clears the CropView file.
     */
    private fun showCorp(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            if (marketPhotos != null) {
                if (marketPhotos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view)
                        .setFilePath(marketPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                }
            } else {
                if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view)
                        .setFilePath(photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            findViewById<CropView>(R.id.crop_view).apply {
                setFilePath(null)
            }
        }
    }

    /**
     * Draws the text onto the bitmap, saves the result as a new PNG and stores its path at index
     * in marketPhotos. Returns true only when the save succeeds. Once a result exists the input
     * bitmap is recycled, so callers must not reuse it. If drawing returns null the input is left
     * alone. photos and marketPhotos must each hold at least one path, because the log lines read
     * index 0.
     */
    fun addMarket(bitmap: Bitmap, text: String, index: Int): Boolean {
        val backResult = drawTextToBitmap(
            this@YSPhotoPreviewActivity,
            bitmap,
            text
        )
        if (backResult != null) {
            bitmap.recycle()
            val file = FileUtil.getSaveFile(
                this@YSPhotoPreviewActivity,
                "${System.currentTimeMillis()}.png"
            )
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", marketPhotos!!.paths!![0])

            // On a failed save the drawn bitmap is recycled here and marketPhotos is left
            // unchanged.
            if (saveBitmap(backResult, file)) {
                marketPhotos!!.paths!![index] = file.absolutePath
                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
                return true
            }
            backResult.recycle()
        }
        return false
    }

    /**
     * Inverse of closeLeftTwo: shows the pager and rotate bar in place of the stacked images and
     * bottom bar.
     */
    private fun showLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }

    /**
     * Returns to the stacked two-image view and bottom bar.
     */
    private fun closeLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Only request 600 with result 601 is handled. The first returned path replaces slot aginIndex
     * in photos and in marketPhotos when it is set. Any exception inside, such as an index out of
     * range, is caught and dropped without a message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601) {
                data?.also {
                    val photo = it.getParcelableExtra<Photo>("photos") as Photo
                    if (photo != null) {
                        if (photo.paths != null && photo.paths!!.size > 0) {
                            photos?.also {
                                it.paths!![aginIndex] = photo.paths!![0]
                                if (marketPhotos != null) {
                                    marketPhotos!!.paths!![aginIndex] = photo.paths!![0]
                                }
                                mAdapter.notifyItemChanged(aginIndex)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }

    /**
     * Left empty; this screen observes nothing from the ViewModel.
     */
    override fun startObserve() {
    }

    /**
     * Matches the iv_back button: QR mode finishes at once, and every other mode asks for
     * confirmation first.
     */
    override fun onBackPressed() {
        if (contentType != 3) {
            showBackTip()
        } else {
            this.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
