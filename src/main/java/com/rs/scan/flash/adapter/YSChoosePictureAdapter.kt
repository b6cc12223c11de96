/*
 * Shows album pictures in a grid, each loaded by path through Glide with a mark that shows
 * isChoose. updateItems toggles one picture for multiple choice, and updateSingleItems keeps
 * exactly one chosen; both change the beans the caller passed in.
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
 * Album grid: each picture with a choose mark (child click iv_choose_state). Works on the list
 * given to setNewInstance, so callers read isChoose from the same beans.
 */
class YSChoosePictureAdapter(ctx: Context) :
    BaseQuickAdapter<YSPhotoAlbumBean, BaseViewHolder>(R.layout.item_choose_picture) {

    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    override fun convert(holder: BaseViewHolder, item: YSPhotoAlbumBean) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        // The selected state and the mark image both follow isChoose, and both are set on every
        // bind for recycled holders.
        holder.getView<ImageView>(R.id.iv_choose_state).isSelected = item.isChoose
        holder.setImageResource(R.id.iv_choose_state, if (item.isChoose) R.mipmap.rb_choose_pop1 else R.mipmap.iv_dc)
    }

    /** Toggles the picture at position. */
    fun updateItems(position: Int) {
        // Only this row is redrawn; position must be a current index of data.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Chooses only the picture at position. */
    fun updateSingleItems(position: Int) {
        data.forEachIndexed { index, bean -> bean.isChoose = index == position }
        notifyDataSetChanged()
    }
}
