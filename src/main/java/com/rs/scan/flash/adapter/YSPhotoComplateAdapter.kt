/*
 * Shows each page path of a document as a Glide-loaded image with its page number.
 */
package com.rs.scan.flash.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.scan.flash.R

/**
 * The page grid of the document screen: one image per page path, numbered from 1.
 */
class YSPhotoComplateAdapter(val mContext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_complate) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(mContext).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
        // Numbers come from the layout position at bind time, so rows after a removed page are
        // renumbered only once they are rebound.
        holder.setText(R.id.tv_page, (holder.layoutPosition + 1).toString())
    }
}
