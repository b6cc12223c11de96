/*
 * Keeps a three-level cursor over the folder tree. level picks which list shows, positon indexes
 * the opened top-level folder in datas, and childPositon indexes the opened sub-folder among
 * folds(childDatasAll). openFold moves down and parses the next level's JSON, the back button
 * moves up, and each fileList update resets to the root. showLevel rebuilds the title, back button
 * and list from this state, and the save button hands all of it to the listener.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.vm.CameraViewModel

/**
 * Bottom sheet that picks where a new scan is saved: 文档首页 (level 0), a top-level folder
 * (level 1) or one of its sub-folders (level 2). It lists the folders of the current level from
 * CameraViewModel.queryFileList; a tap opens a folder, 返回上一级 goes up, 保存到此处 reports:
 * mid the top-level row id, mdatas the top-level rows, mpositon the opened folder's index in
 * mdatas, mchildPositon the sub-folder's index among the folders of that folder,
 * mchildDatasAll all children of the folder, mchildTwoDatasAll all children of the sub-folder.
 */
class FileButtomDialogKJ(val mContext: Context, val viewModel: CameraViewModel) : DialogFragment() {

    private var onSelectSaveListener: OnSelectSaveListener? = null
    /**
     * All top-level rows, newest first, replaced on each fileList update.
     */
    private var datas = mutableListOf<FileDaoBean>()
    /**
     * Parsed from the opened folder's fileDaoBeans JSON, so its objects are separate copies, not
     * the rows in datas.
     */
    private var childDatasAll = mutableListOf<FileDaoBean>()
    private var childTwoDatasAll = mutableListOf<FileDaoBean>()
    /**
     * 0 is the root, 1 is inside a top-level folder and 2 is inside a sub-folder; showLevel lists
     * folders only for 0 and 1, so level 2 shows an empty list.
     */
    private var level = 0
    private var positon = 0
    private var childPositon = 0

    /**
     * Shows only each item's title; showLevel always feeds it a folder-only list.
     */
    private val foldAdapter = object :
        BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.item_file_buttom) {
        override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
            holder.setText(R.id.tv_title, item.title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_file_buttom, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_fold).adapter = foldAdapter
        // At level 2 the list is empty, and openFold at that level changes no state and only
        // redraws.
        foldAdapter.setOnItemClickListener { _, _, i -> openFold(foldAdapter.data[i]) }
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            // Going up keeps positon, childPositon and the parsed lists; openFold overwrites them
            // on the next descent.
            if (level > 0) level--
            showLevel()
        }
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The id is 0 at the root; otherwise it is always the top-level folder's id, even at
            // level 2. Example: with datas[3] opened and its first sub-folder open, the call
            // carries datas[3].id, level 2, positon 3 and childPositon 0.
            onSelectSaveListener?.save(
                if (level == 0) 0 else datas[positon].id, datas, level, positon,
                childPositon, childDatasAll, childTwoDatasAll
            )
            dismiss()
        }
        viewModel.fileList.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Copied before sorting, so the list held by the LiveData is not reordered.
                datas = ArrayList(it)
                // Sorted newest first by creatTime, with null times last, so positon matches the
                // order shown.
                datas.sortByDescending { bean -> bean.creatTime }
                // A new list resets to the root, since old positions may now point at other rows.
                level = 0
                showLevel()
            }
        })
        viewModel.queryFileList()
        // Draws the root title and the still-empty list at once, before the query answers.
        showLevel()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun folds(list: List<FileDaoBean>) = list.filter { it.isFolder }

    /**
     * Null or empty JSON gives an empty list without calling Gson.
     */
    private fun parse(json: String?): MutableList<FileDaoBean> =
        if (json.isNullOrEmpty()) mutableListOf()
        else Gson().fromJson(json, object : TypeToken<MutableList<FileDaoBean>>() {}.type)

    private fun openFold(fold: FileDaoBean) {
        if (level == 0) {
            // Matched by identity, and datas also holds non-folder rows, so positon counts every
            // row: in [doc, folderA], tapping folderA gives 1.
            positon = datas.indexOfFirst { it === fold }
            childDatasAll = parse(fold.fileDaoBeans)
            level = 1
        } else if (level == 1) {
            // This index counts folders only, unlike positon: in children [doc, sub1], tapping
            // sub1 gives 0.
            childPositon = folds(childDatasAll).indexOfFirst { it === fold }
            childTwoDatasAll = parse(fold.fileDaoBeans)
            level = 2
        }
        showLevel()
    }

    private fun showLevel() {
        // Does nothing while there is no view.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_title).text = when (level) {
            0 -> "文档首页"
            1 -> datas[positon].title
            else -> folds(childDatasAll)[childPositon].title
        }
        root.findViewById<TextView>(R.id.tv_back).visibility = if (level > 0) View.VISIBLE else View.GONE
        foldAdapter.setList(
            when (level) {
                0 -> folds(datas)
                1 -> folds(childDatasAll)
                else -> listOf()
            }
        )
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.onSelectSaveListener = listener
    }

    interface OnSelectSaveListener {
        fun save(
            mid: Int,
            mdatas: MutableList<FileDaoBean>,
            mlevel: Int,
            mpositon: Int,
            mchildPositon: Int,
            mchildDatasAll: MutableList<FileDaoBean>,
            mchildTwoDatasAll: MutableList<FileDaoBean>
        )
    }
}
