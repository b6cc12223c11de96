/*
 * Handles the photo preview's watermark action. A text dialog is kept on the activity and reused
 * across clicks. On confirm, a new Photo copied from photos becomes marketPhotos. Each source page
 * is then decoded and passed to the activity's addMarket together with its index. Finally the
 * paths of marketPhotos are pushed to the pager adapter and to the two-up images.
 */
package com.rs.scan.flash.ui.camera

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.EditContentDialog
import com.rs.scan.flash.util.YSRxUtils

/**
 * Asks for the watermark text, then draws it on every page of photos. The results go into
 * marketPhotos (same indexes), which the pager and the two-up card view then show. An empty text
 * gives marketPhotos without a mark.
 */
class WateMatermarkListener(val activity: YSPhotoPreviewActivity) : YSRxUtils.OnEvent {
    override fun onEventClick() {
        // The dialog is created only on the first click and kept on the activity. A new confirm
        // listener is set on every click.
        if (activity.editContentDialog == null) {
            activity.editContentDialog = EditContentDialog(activity, "添加水印", "请输入水印文字")
        }
        activity.editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                val photos = activity.photos ?: return
                val paths = photos.paths ?: return
                // toMutableList gives marketPhotos its own list of paths, so index writes made
                // through marketPhotos leave photos.paths as it was.
                activity.marketPhotos = Photo(
                    paths.toMutableList(), photos.type, photos.title,
                    photos.cardType, photos.level, photos.creatTime, photos.qrtext
                )
                for (i in paths.indices) {
                    // A path that fails to decode yields null and is skipped, so that index keeps
                    // the unmarked path copied above.
                    BitmapFactory.decodeFile(paths[i])?.let { activity.addMarket(it, content, i) }
                }
                val market = activity.marketPhotos!!.paths!!
                activity.mAdapter.setNewInstance(market)
                // The two-up images are refreshed only while their scroll view is visible. For
                // example, a one-page card loads only iv_one.
                if (activity.findViewById<NestedScrollView>(R.id.nv_img_two).visibility == View.VISIBLE) {
                    Glide.with(activity).load(market[0]).into(activity.findViewById<ImageView>(R.id.iv_one))
                    if (market.size >= 2) {
                        Glide.with(activity).load(market[1]).into(activity.findViewById<ImageView>(R.id.iv_two))
                    }
                }
            }
        })
        activity.editContentDialog!!.show()
    }
}
