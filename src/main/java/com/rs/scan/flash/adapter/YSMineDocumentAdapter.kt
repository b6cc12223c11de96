/*
 * Binds stored files and folders to list rows: the title, the latest time, and either the folder
 * icon or the first-page thumbnail with a page count. isFolder switches the visibility of the
 * count, the more button and the check area for each row. Selection lives in each bean's isChoose;
 * updateItems and updateAllItems change it and then notify.
 */
package com.rs.scan.flash.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.FileDaoBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the document list and the search list. A folder shows the folder icon and its "more"
 * button (iv_fold_more); a file shows its first page and a check mark (iv_cb_select, inside the
 * selection area rl_item_content) whose selected state is isChoose. The list given to
 * setNewInstance is kept, so the screens edit it and then notify.
 */
class YSMineDocumentAdapter(val mContext: Context) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.item_mine_document) {

    /**
     * There is one formatter per adapter; convert runs on the main thread, so the formatter is
     * never shared across threads.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    init {
        addChildClickViewIds(R.id.iv_fold_more, R.id.iv_cb_select, R.id.rl_item_content)
    }

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_title, item.title)
        // The time shown is updateTime, else creatTime, else 0, the epoch start.
        holder.setText(R.id.tv_time, format.format(Date(item.updateTime ?: item.creatTime ?: 0L)))
        val ivPhoto = holder.getView<ImageView>(R.id.iv_photo)
        if (item.isFolder) {
            ivPhoto.setImageResource(R.mipmap.doc_fold)
        } else {
            // images holds a JSON array of page paths; null or empty means no pages, which shows
            // as 0页.
            val paths: List<String> = if (item.images.isNullOrEmpty()) listOf()
            else Gson().fromJson(item.images, object : TypeToken<List<String>>() {}.type)
            if (paths.isNotEmpty()) Glide.with(mContext).load(paths[0]).into(ivPhoto)
            holder.setText(R.id.tv_num, "${paths.size}页")
        }
        // These three are set for folders and files alike, since recycled holders keep the last
        // row's visibility.
        holder.setGone(R.id.tv_num, item.isFolder)
        holder.setGone(R.id.iv_fold_more, !item.isFolder)
        holder.setGone(R.id.rl_item_content, item.isFolder)
        holder.getView<ImageView>(R.id.iv_cb_select).isSelected = item.isChoose
    }

    /**
     * The check mark sits inside rl_item_content: a tap on it is reported for both, so a screen
     * listening for either id (the documents tab: iv_cb_select, search: rl_item_content) gets it.
     */
    override fun setOnItemChildClick(v: View, position: Int) {
        super.setOnItemChildClick(v, position)
        // The parent is taken to be rl_item_content, as the layout nests it. One tap therefore
        // reaches the listener twice, with two different view ids.
        if (v.id == R.id.iv_cb_select) super.setOnItemChildClick(v.parent as View, position)
    }

    /** Flips the selection of one row. */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Selects (true) or clears (false) every row. */
    fun updateAllItems(choose: Boolean) {
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }
}
