/*
 * Shows the card types as a single-choice list. The chosen row gets the accent text color and the
 * shape_card_type_choose background. updateItem moves the choice by rewriting every bean's flag
 * and redrawing all rows.
 */
package com.rs.scan.flash.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.scan.flash.R
import com.rs.scan.flash.bean.YSCardTypeBean

/**
 * The card types of card scan mode; the chosen one is highlighted. Taps arrive as child clicks on
 * iv_card_bg.
 */
class YSCardTypeAdapter(ctx: Context) :
    BaseQuickAdapter<YSCardTypeBean, BaseViewHolder>(R.layout.item_card_type) {

    init {
        addChildClickViewIds(R.id.iv_card_bg)
    }

    override fun convert(holder: BaseViewHolder, item: YSCardTypeBean) {
        holder.setText(R.id.tv_card_name, item.type)
        // Color and background are set in both branches because recycled holders would otherwise
        // keep a previous row's look.
        holder.getView<TextView>(R.id.tv_card_name)
            .setTextColor(if (item.isChoose) Color.parseColor("#2F6BFF") else Color.parseColor("#333333"))
        holder.setBackgroundResource(
            R.id.iv_card_bg,
            if (item.isChoose) R.drawable.shape_card_type_choose else R.drawable.shape_card_type
        )
    }

    /** The LiveData holds a read-only list; the adapter keeps a mutable copy. */
    @JvmName("setNewInstanceList")
    fun setNewInstance(list: List<YSCardTypeBean>): Unit = super.setNewInstance(list.toMutableList())

    /** Marks only position as chosen. */
    fun updateItem(position: Int) {
        // Rewriting every flag clears the old choice without needing its index; a position outside
        // the list leaves no card chosen.
        data.forEachIndexed { index, bean -> bean.isChoose = index == position }
        notifyDataSetChanged()
    }
}
