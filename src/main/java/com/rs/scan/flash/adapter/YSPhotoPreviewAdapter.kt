/*
 * Feeds the preview pager one page per image path, each loaded into iv_photo by Glide.
 */
package com.rs.scan.flash.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.scan.flash.R

/**
 * ViewPager2 pages of the preview, one image path per page. setNewInstance keeps the caller's
 * list, which the preview edits in place before notifying.
 */
class YSPhotoPreviewAdapter(ctx: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Edits to the list show only after the caller notifies; convert just reloads the path of
        // the page being bound.
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
