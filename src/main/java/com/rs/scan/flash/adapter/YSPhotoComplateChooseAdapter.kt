/*
 * Shows document pages as a grid with check marks. updateItems flips one page and updateAllItems
 * sets every page, and each redraws what changed.
 */
package com.rs.scan.flash.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.scan.flash.R
import com.rs.scan.flash.bean.YSPhotoAlbumBean

/**
 * The page grid in selection mode. Each page has a check mark (iv_choose_state, a child click)
 * whose selected state is the bean's isChoose. The list given to setNewInstance is kept, so the
 * caller reads the flags it set.
 */
class YSPhotoComplateChooseAdapter(val mContext: Context) :
    BaseQuickAdapter<YSPhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_complate_choose) {

    /**
     * Without this registration, taps on the check mark are not reported as child clicks.
     */
    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    override fun convert(holder: BaseViewHolder, item: YSPhotoAlbumBean) {
        Glide.with(mContext).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        // This is set on every bind so a recycled holder does not keep another page's mark.
        holder.getView<ImageView>(R.id.iv_choose_state).isSelected = item.isChoose
    }

    /** Flips the selection of one page. */
    fun updateItems(position: Int) {
        // Only this row is redrawn; position must be a current index.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Selects (true) or clears (false) every page. */
    fun updateAllItems(choose: Boolean) {
        // Every row may change, so the whole list is redrawn.
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }
}
