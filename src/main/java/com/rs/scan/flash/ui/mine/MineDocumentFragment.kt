/*
 * Shows the user's scanned documents and folders as a list up to three levels deep, with sorting,
 * search, multi-select sharing, deletion, renaming and folder creation. Only top-level rows go
 * through CameraViewModel (queryFileList, insertFile, updateFile, deleteFile). A folder's contents
 * are a JSON array of FileDaoBean kept in its fileDaoBeans field: they are parsed into childDatas
 * or childTwoDatas when the folder is opened, and serialized back up into datas[positon] before a
 * save at a deeper level. getDatas() picks the list for the current level, and the handlers edit
 * that list and give it to the adapter. Results come back as tag strings on the view model's
 * status LiveData, which handlers observe to close progress and redraw, while four bars (ly_top,
 * ly_search, ly_top_file, ly_buttom_action) are switched by hand for browse, search and selection
 * modes.
 */
package com.rs.scan.flash.ui.mine

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSMineDocumentAdapter
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.CommonTipDialog
import com.rs.scan.flash.dialog.EditContentDialog
import com.rs.scan.flash.dialog.MoreFoldDialogKJ
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.dialog.SortDialogKJ
import com.rs.scan.flash.ext.getPinYin
import com.rs.scan.flash.ext.showSoftInput
import com.rs.scan.flash.ui.base.YSBaseVMFragment
import com.rs.scan.flash.ui.home.ScanComplateActivity
import com.rs.scan.flash.ui.zsscan.ShareFile
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSMmkvUtil
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.CameraViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.io.File

import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Registered as the pull-to-refresh listener of sry_content in initView, so onRefresh below runs
 * on a pull gesture.
 */
class MineDocumentFragment : YSBaseVMFragment<CameraViewModel>(),
    OnRefreshListener {
    /**
     * One confirmation dialog shared by file deletion and folder deletion. It is built once, so
     * each use installs a new confirm listener and rewrites its texts.
     */
    var commonTipDialog: CommonTipDialog? = null

    /**
     * Built on first access, which needs an attached activity; initView binds it to rv_document.
     */
    val mAdapter by lazy { YSMineDocumentAdapter(requireActivity()) }
    /**
     * Current folder depth: 0 is the top list (datas), 1 a folder's contents (childDatas), 2 a
     * subfolder's contents (childTwoDatas). No path in this class sets it above 2.
     */
    var level: Int = 0
    /**
     * Index in datas of the folder opened from level 0. Every save at level 1 or 2 writes the
     * re-serialized children into datas[positon] and saves that row.
     */
    var positon: Int = 0
    /**
     * Index in childDatas of the subfolder opened from level 1; at level 2, childTwoDatas is
     * written as JSON into that subfolder's fileDaoBeans.
     */
    var childPositon: Int = 0

    /**
     * Alias of whichever list getDatas() last returned. It is reassigned, not copied, so edits
     * through it change that list.
     */
    private var oldDatas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Top-level rows as delivered by fileList; the only list whose entries are passed to the view
     * model directly.
     */
    private var datas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Contents of datas[positon], parsed from its fileDaoBeans JSON when that folder is opened; it
     * becomes an empty list if the JSON is null or empty.
     */
    private var childDatas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Contents of childDatas[childPositon], filled the same way when a subfolder is opened from
     * level 1.
     */
    private var childTwoDatas: MutableList<FileDaoBean> = mutableListOf()
    var moreFoldDialog: MoreFoldDialogKJ? = null
    var editContentDialog: EditContentDialog? = null
    var sortDialog: SortDialogKJ? = null
    var progressDialog: ProgressDialogKJ? = null
    /**
     * Selects one of the six orders in sortData. 0 (newest created first) is the default restored
     * by toOne and onRefresh.
     */
    var sortType = 0
    /**
     * sortData never reads this flag; the add-folder handler uses it to put a new folder at the
     * front (true) or the end (false) of the list.
     */
    var isInvertSord = true //true 逆序，false 正序

    /**
     * Handed to the sort dialog's setDefalut on its next opening and cleared right after, so only
     * the first opening after a reset sees true.
     */
    var isRefresh = false

    /**
     * Only requests the query; datas is replaced later, when fileList emits, in the observer set
     * up in startObserve.
     */
    private fun getData() {
        mViewModel.queryFileList()
    }

    /**
     * Resets to the top level: drops both child lists and indexes, restores the top bars and
     * reloads newest first, as onRefresh does. isRefresh is set so the next sort dialog opening is
     * told about the reset.
     */
    private fun toOne() {
        isRefresh = true
        sortType = 0
        isInvertSord = true
        // The fields get new empty lists rather than being cleared, so lists handed to the adapter
        // earlier are left as they were.
        childDatas = mutableListOf()
        childTwoDatas = mutableListOf()
        level = 0
        positon = 0
        childPositon = 0
        oldDatas = mutableListOf()
        datas = mutableListOf()
        // Back to browse mode: only the normal top bar and the add-folder button stay visible.
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        getData()
    }

    /**
     * First load of the top-level list.
     */
    override fun initData() {
        getData()
    }


    /**
     * Returns the list for the current level and also stores it in oldDatas. Several handlers call
     * it without using the result, only to resync oldDatas. A level outside 0..2 returns the
     * previous oldDatas unchanged.
     */
    fun getDatas(): MutableList<FileDaoBean> {
        if (level == 0) {
            oldDatas = datas
        } else if (level == 1) {
            oldDatas = childDatas
        } else if (level == 2) {
            oldDatas = childTwoDatas
        }
        return oldDatas
    }

    /**
     * Sorts the current level's list in place and redraws. Descending orders are a stable
     * ascending sortBy followed by reverse: creatTime [3, 1, 2] becomes [1, 2, 3] and then [3, 2,
     * 1]. Because of the reverse, rows with equal keys end up in the opposite of their earlier
     * relative order. A sortType outside 0..5 only triggers the redraw.
     */
    fun sortData() {
        when (sortType) {
            0 -> { //最新创建
                getDatas().sortBy { it.creatTime }
                getDatas().reverse()
            }
            1 -> {//最早创建
                getDatas().sortBy { it.creatTime }
            }
            2 -> { //编辑时间降序
                getDatas().sortBy { it.updateTime }
                getDatas().reverse()
            }
            3 -> {//最早编辑
                getDatas().sortBy { it.updateTime }
            }
            4 -> {//名称 A-Z
                // Rows are compared by the string getPinYin returns for each title, not by the raw
                // title.
                getDatas().sortBy { getPinYin(it.title) }
            }
            5 -> {//名称 Z-A
                getDatas().sortBy { getPinYin(it.title) }
                getDatas().reverse()
            }
        }
        // The list is sorted in place, so the adapter is only told to redraw; the list is not
        // handed to it again here.
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Wires every control on the screen. Views are looked up with requireView() on each event, so
     * handlers only work while the fragment's view exists.
     */
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)

        // Each of the three top bars gets status-bar padding, since any of them can be the one
        // shown at the top.
        YSStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ly_top))
        YSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById(R.id.ly_top_file)
        )

        YSStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ly_search))

        // Leaves selection mode: clears every item's choice and restores the normal top bar.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }

        // Selects every row, then counts the chosen rows that are not folders. With more than one,
        // rename is hidden because reName works on one row at a time. Folders are not counted, so
        // with one file and any number of folders, rename keeps its current state.
        requireView().findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            mAdapter.updateAllItems(true)
            var sum = 0
            for (i in 0 until getDatas().size) {
                if (getDatas()[i].isChoose && !getDatas()[i].isFolder) {
                    sum += 1
                }
            }
            if (sum > 1) {
                requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }
        }

        // Goes up one level. Only level changes: childDatas and childTwoDatas keep their contents,
        // and earlier edits were already serialized into their parents. The list for the new level
        // is re-sorted with the active sortType and then handed to the adapter.
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener {
            if (level == 2) {
                level = 1
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE

            } else if (level == 1) {
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE

                level = 0
            }
            if (level == 0) {
                requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
            }

            // Any selection or search bar is closed, so the parent list opens in browse mode.
            if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
            sortData()
            mAdapter.setNewInstance(getDatas())


        }

        //打开搜索栏
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            // Opens the search bar with an empty field and the keyboard up; the normal top bar is
            // hidden meanwhile.
            requireView().findViewById<EditText>(R.id.et_search_content).setText("")
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            showSoftInput(requireView().findViewById<EditText>(R.id.et_search_content))
        }

        // Closes the search bar without changing the list; getDatas only resyncs oldDatas before
        // the redraw.
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            getDatas()
            mAdapter.notifyDataSetChanged()

        }
        //搜索框点击搜索
        requireView().findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Blank or whitespace-only input shows a toast instead of searching. Otherwise the
                // trimmed keyword goes to SearchActivity with request code 300.
                if (textView.text.toString().trim().isNotEmpty()) {
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            SearchActivity::class.java
                        ).putExtra("keyword", textView.text.toString().trim()), 300
                    )
                    // Right after the search is launched, the list is reset to the top level and
                    // reloaded.
                    toOne()

                } else {
                    ToastUtils.showShort("搜索内容不能为空")
                }
                // Only the search action is consumed; other IME actions return false and keep
                // their default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }


        //分享多张
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {

            // Collects the images of every chosen row. A row's images field holds a JSON array of
            // file paths, so ["a.jpg","b.jpg"] adds two File objects. Rows with null or empty
            // images add nothing.
            var files = mutableListOf<File>()
            if (getDatas().size > 0) {
                for (i in 0 until getDatas().size) {
                    if (getDatas()[i].isChoose) {
                        if (!getDatas()[i].images.isNullOrEmpty()) {
                            val type = object : TypeToken<List<String>>() {}.type
                            var paths: MutableList<String> =
                                Gson().fromJson(getDatas()[i].images, type)
                            for (j in 0 until paths.size) {
                                files.add(File(paths[j]))
                            }
                        }
                    }
                }
            }
            files.let {
                ShareFile.openFileByApp(
                    requireActivity(),
                    files
                )
            }

            // After sharing, selection mode is left and every choice is cleared.
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)


        }

        //删除
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            if (commonTipDialog == null) {
                commonTipDialog =
                    CommonTipDialog(requireActivity(), "温馨提示", "确定删除该文件吗？", true)
            }
            // Each tap installs a new listener, which works on the level that is current when the
            // user confirms.
            commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    //从后往前删除选中的文件
                    if (getDatas().size > 0) {
                        // Chosen rows are visited from the last index down, so a removal does not
                        // shift the indexes still to be visited. Chosen folders are skipped by the
                        // check below.
                        for (i in getDatas().size - 1 downTo 0) {
                            if (getDatas()[i].isChoose) {
                                if (!getDatas()[i].isFolder) {
                                    // The progress dialog opens when a chosen file sits at the
                                    // current last index of the list.
                                    if (i == getDatas().size - 1) {
                                        showProgressDialog()
                                    }
                                    // At level 0, getDatas() is datas itself, so datas[i] is the
                                    // chosen row; it is deleted from storage and removed from the
                                    // list at once.
                                    if (level == 0) {
                                        mViewModel.deleteFile(
                                            datas[i],
                                            "complate_deleta_fifle"
                                        )
                                        datas.remove(datas[i])
                                    } else if (level == 1) {
                                        var gson = Gson()
                                        // Inside a folder, the row is removed from childDatas, the
                                        // folder's JSON is rebuilt, and the top-level row is saved
                                        // with updateFile, once per deleted file.
                                        childDatas.remove(childDatas[i])
                                        datas[positon].fileDaoBeans = gson.toJson(childDatas)
                                        mViewModel.updateFile(
                                            datas[positon],
                                            "complate_udapte_fifle"
                                        )
                                    } else if (level == 2) {
                                        var gson = Gson()
                                        // At level 2 the change is serialized twice: childTwoDatas
                                        // into the subfolder childDatas[childPositon], then
                                        // childDatas into datas[positon], which is the row saved.
                                        childTwoDatas.remove(childTwoDatas[i])
                                        childDatas[childPositon].fileDaoBeans =
                                            gson.toJson(childTwoDatas)
                                        datas[positon].fileDaoBeans = gson.toJson(childDatas)
                                        mViewModel.updateFile(
                                            datas[positon],
                                            "complate_udapte_fifle"
                                        )
                                    }
                                    // Each deleted file attaches an observer to status. On either
                                    // completion tag it redraws, returns to browse mode and closes
                                    // the progress dialog.
                                    mViewModel.status.observe(
                                        this@MineDocumentFragment,
                                        Observer {
                                            when (it) {
                                                "complate_deleta_fifle", "complate_udapte_fifle" -> {
                                                    mAdapter.notifyDataSetChanged()
                                                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                                                        View.VISIBLE
                                                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                                                        View.GONE
                                                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                                                        View.GONE
                                                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                                        View.GONE

                                                    progressDialog?.dismiss()
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                }

            })
            // show comes before setType and setTitle, so the texts are set on the shown dialog.
            // They are set again because the folder-delete path reuses this dialog with different
            // text.
            commonTipDialog!!.show()
            commonTipDialog!!.setType("确定删除该文件吗？")
            commonTipDialog!!.setTitle("温馨提示")
        }

        // Opens the rename dialog for each chosen row in index order. The selection handlers hide
        // this button when two or more files are chosen.
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            if (getDatas().size > 0) {
                for (i in 0 until getDatas().size) {
                    if (getDatas()[i].isChoose) {
                        reName(i, "renmae_fifle")
                    }
                }
            }

        }

        // The empty layout is shown whenever the adapter's list is empty, for example in a new
        // folder.
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter
        val emptyView: View =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_empty, null)

        mAdapter.setEmptyView(emptyView)

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The folder's more button opens MoreFoldDialogKJ. Type 0 renames the folder, type
                // 2 deletes it, and other types do nothing here.
                if (view.id == R.id.iv_fold_more) {
                    // The dialog is built once with the first folder's title and contents;
                    // setContent after showNow brings it up to date for the folder at i.
                    if (moreFoldDialog == null) {
                        moreFoldDialog = MoreFoldDialogKJ(
                            requireActivity(),
                            getDatas()[i].title,
                            getDatas()[i].fileDaoBeans
                        )
                    }
                    moreFoldDialog!!.setOnSelectSaveListener(object :
                        MoreFoldDialogKJ.OnSelectSaveListener {
                        override fun save(type: Int) {
                            when (type) {
                                0 -> {
                                    // Handled by reName with the folder tag, which closes this
                                    // dialog and shows progress.
                                    reName(i, "renmae_fold")
                                }
                                2 -> {

                                    if (commonTipDialog == null) {
                                        commonTipDialog =
                                            CommonTipDialog(
                                                requireActivity(),
                                                "温馨提示",
                                                "确定删除该文件夹吗？",
                                                true
                                            )
                                    }
                                    commonTipDialog!!.setConfirmListen(object :
                                        CommonTipDialog.OnClickListen {
                                        override fun onClickConfrim() {
                                            moreFoldDialog?.dismiss()
                                            showProgressDialog()
                                            // At level 0, the row is deleted from storage and
                                            // removed from datas only when the completion tag
                                            // arrives. At level 1, it is removed from childDatas
                                            // first and the parent row is saved.
                                            if (level == 0) {
                                                mViewModel.deleteFile(
                                                    datas[i],
                                                    "complate_delete_fold"
                                                )
                                            } else if (level == 1) {
                                                var gson = Gson()
                                                childDatas.removeAt(i)
                                                datas[positon].fileDaoBeans = gson.toJson(childDatas)
                                                mViewModel.updateFile(
                                                    datas[positon],
                                                    "complate_udapte_fold"
                                                )
                                            }
                                            mViewModel.status.observe(
                                                this@MineDocumentFragment,
                                                Observer {
                                                    when (it) {
                                                        "complate_delete_fold", "complate_udapte_fold" -> {
                                                            progressDialog?.dismiss()
                                                            if (level == 0) {
                                                                datas.removeAt(i)
                                                            }
                                                            adapter.notifyDataSetChanged()
                                                        }
                                                    }
                                                })
                                        }
                                    })
                                    commonTipDialog!!.show()
                                    commonTipDialog!!.setType("确定删除该文件夹吗？")
                                    commonTipDialog!!.setTitle("温馨提示")


                                }
                            }

                        }
                    })
                    moreFoldDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                    moreFoldDialog!!.setContent(
                        getDatas()[i].title,
                        getDatas()[i].fileDaoBeans
                    )

                }

                // After mAdapter.updateItems(i), the chosen rows that are not folders are counted
                // to pick the mode. Two chosen files give sum 2: rename hides and the selection
                // bars show. Unchecking both gives 0, and browse mode returns. Chosen folders
                // alone also count 0, so they never open the selection bars.
                if (view.id == R.id.iv_cb_select) {
                    mAdapter.updateItems(i)
                    var sum = 0
                    for (j in 0 until getDatas().size) {
                        if (getDatas()[j].isChoose && !getDatas()[j].isFolder) {
                            sum += 1
                        }
                    }
                    if (sum >= 2) {
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                            View.VISIBLE
                    }
                    if (sum == 0) {
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            View.VISIBLE
                    }
                }
            }
        })


        // Row tap: clears every choice and records the tapped index for the current level, then
        // either enters a folder or opens a file. Taps past the end of the list are ignored.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                if (getDatas().size > i) {
                    mAdapter.updateAllItems(false)
                    if (level == 0) {
                        // positon and childPositon are set before the level changes, so they name
                        // the folder being entered.
                        positon = i
                    } else if (level == 1) {
                        childPositon = i
                    }
                    if (getDatas()[i].isFolder) {
                        //进入文件夹，展示返回键
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                            View.VISIBLE

                        if (level == 0) {
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.VISIBLE

                            // getDatas()[positon] is row i here, since positon was just set to i.
                            // Its JSON becomes childDatas, and null or empty JSON gives an empty
                            // folder.
                            if (getDatas()[i].isFolder) {
                                val type = object : TypeToken<List<FileDaoBean>>() {}.type
                                val gson = Gson()
                                if (!getDatas()[positon].fileDaoBeans.isNullOrEmpty()) {
                                    var children: MutableList<FileDaoBean> = gson.fromJson(
                                        getDatas()[positon].fileDaoBeans, type
                                    )
                                    childDatas = children
                                } else {
                                    childDatas = mutableListOf()
                                }
                            }
                            // Raising the level before sortData makes getDatas() return the new
                            // child list, which is then sorted and handed to the adapter.
                            level = 1
                            sortData()
                            mAdapter.setNewInstance(getDatas())

                        } else if (level == 1) {
                            // Folders can be created only at levels 0 and 1, so the add button
                            // hides when level 2 is entered.
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.GONE
                            if (getDatas()[i].isFolder) {
                                val type = object : TypeToken<List<FileDaoBean>>() {}.type
                                val gson = Gson()
                                if (!getDatas()[i].fileDaoBeans.isNullOrEmpty()) {
                                    var children: MutableList<FileDaoBean> = gson.fromJson(
                                        getDatas()[i].fileDaoBeans, type
                                    )
                                    childTwoDatas = children
                                } else {
                                    childTwoDatas = mutableListOf()
                                }

                            }
                            level = 2

                        }
                        // Runs for every folder tap: as a second pass after entering level 1, as
                        // the first pass after entering level 2, and at level 2, where no branch
                        // above applies, it only re-sorts and resets the same list.
                        sortData()
                        mAdapter.setNewInstance(getDatas())


                    } else {
                        // A file row opens only when it has images; its JSON path array is copied
                        // into bigImgList for the Photo.
                        if (!getDatas()[i].images.isNullOrEmpty()) {
                            val bigImgList = ArrayList<String>()
                            val type = object : TypeToken<List<String>>() {}.type
                            var paths: MutableList<String> =
                                Gson().fromJson(getDatas()[i].images, type)
                            for (j in 0 until paths.size) {
                                bigImgList.add(paths[j])
                            }
                            //   "type"=> "扫描类型" //扫描类型。0：文档扫描、1:文字提取 2：证件扫描 3，二维码扫描 4:拍照翻译
                            //"level"=>"文件夹等级"......标识查询到的文件在第几级
                            //"creatTime"=>"创建时间"

                            var photo = Photo(
                                bigImgList,
                                getType(getDatas()[i].type),
                                getDatas()[i].title,
                                getDatas()[i].cardType,
                                level,
                                getDatas()[i].creatTime!!
                            )


                            // Rows below the top level live inside the JSON of datas[positon], so
                            // that row's id is sent; at level 0 datas[i] is the tapped row itself.
                            // creatTime!! above throws if the row has no creation time.
                            val fileId =
                                if (level == 0) datas[i].id else datas[positon].id

                            startActivity(
                                Intent(
                                    requireActivity(),
                                    ScanComplateActivity::class.java
                                ).putExtra("id", fileId).putExtra("photos", photo)
                            )
                        }

                    }
                    // Whatever the tap did, the screen ends in browse mode.
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE


                }
            }
        })
        // Each option maps to a sortType from 0 to 5 and re-sorts the current list at once.
        // isInvertSord is set for each option, which decides where the add-folder handler inserts
        // new folders.
        YSRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_sort),
            object : YSRxUtils.OnEvent {
                override fun onEventClick() {
                    // Built once and reused; a new save listener is installed each time it opens.
                    if (sortDialog == null) {
                        sortDialog = SortDialogKJ(requireActivity())
                    }
                    sortDialog!!.setOnSelectSaveListener(object : SortDialogKJ.OnSelectSaveListener {
                        override fun save(type: Int) {
                            when (type) {
                                R.id.tv_max_creat -> {
                                    sortType = 0
                                    isInvertSord = true
                                    sortData()
                                }
                                R.id.tv_miner_creat -> {
                                    sortType = 1
                                    isInvertSord = false
                                    sortData()
                                }
                                R.id.tv_max_edit -> {
                                    sortType = 2
                                    isInvertSord = true
                                    sortData()
                                }
                                R.id.tv_miner_edit -> {
                                    sortType = 3
                                    isInvertSord = false
                                    sortData()
                                }
                                R.id.tv_max_name -> {
                                    sortType = 4
                                    isInvertSord = false
                                    sortData()
                                }
                                R.id.tv_miner_name -> {
                                    sortType = 5
                                    isInvertSord = true
                                    sortData()
                                }
                            }
                        }
                    })
                    sortDialog!!.showNow(childFragmentManager, "sortDialog")
                    sortDialog!!.setDefalut(isRefresh)
                    isRefresh = false


                }
            })

        //添加文件夹
        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener {
            // The same EditContentDialog serves folder creation and rename, so setContent after
            // show rewrites its texts each time the dialog opens.
            if (editContentDialog == null) {
                editContentDialog =
                    EditContentDialog(requireActivity(), "新建文件夹", "新建文件夹")
            }
            editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
                override fun onClickConfrim(content: String) {
                    // At level 0 the folder becomes a new storage row. Its generated id arrives
                    // through the id LiveData, and only then is the bean added to datas: at the
                    // front when isInvertSord is true, at the end otherwise.
                    if (level == 0) {

                        var photoDaoBean = FileDaoBean()
                        photoDaoBean.isFolder = true
                        photoDaoBean.title = content
                        photoDaoBean.creatTime = System.currentTimeMillis()
                        photoDaoBean.level = 0

                        mViewModel.insertFile(photoDaoBean, "complate_insert_flod")
                        mViewModel.id.observe(
                            this@MineDocumentFragment,
                            Observer {
                                photoDaoBean.id = it.toInt()
                                if (!isInvertSord) {
                                    datas.add(photoDaoBean)
                                } else {
                                    datas.add(0, photoDaoBean)
                                }
                                getDatas()
                                mAdapter.notifyDataSetChanged()
                            })

                    } else if (level == 1) {
                        // At level 1 the folder exists only inside the parent's JSON: it is added
                        // to childDatas, and the whole list is saved into datas[positon]. There is
                        // no level 2 branch; the add button is hidden at that level.
                        var photoDaoBean = FileDaoBean()
                        photoDaoBean.isFolder = true
                        photoDaoBean.title = content
                        photoDaoBean.creatTime = System.currentTimeMillis()
                        photoDaoBean.level = 1

                        if (!isInvertSord) {
                            childDatas.add(photoDaoBean)
                        } else {
                            childDatas.add(0, photoDaoBean)
                        }

                        var gson = Gson()
                        datas[positon].fileDaoBeans = gson.toJson(childDatas)
                        mViewModel.updateFile(
                            datas[positon],
                            "complate_update_fold"
                        )
                        mViewModel.status.observe(
                            this@MineDocumentFragment,
                            Observer {
                                when (it) {
                                    "complate_update_fold" -> {
                                        getDatas()
                                        mAdapter.notifyDataSetChanged()
                                    }
                                }
                            })

                    }

                }

            })


            editContentDialog!!.show()
            editContentDialog!!.setContent("新建文件夹", "新建文件夹", "")
        }
    }

    /**
     * Opens the shared edit dialog prefilled with the title of row i in the current list. even is
     * both the tag sent with updateFile and the status value the observer waits for. On confirm,
     * the title and updateTime are set on that row. At level 0 the row itself is saved; at deeper
     * levels the JSON chain is rebuilt into datas[positon], and that row is saved.
     */
    fun reName(i: Int, even: String) {
        if (editContentDialog == null) {
            editContentDialog =
                EditContentDialog(requireActivity(), "重命名", null, getDatas()[i].title)
        }

        editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                var pos = positon
                // A folder rename comes from MoreFoldDialogKJ, which is closed first. A file
                // rename comes from selection mode, which is left and cleared here.
                if (even == "renmae_fold") {
                    moreFoldDialog?.dismiss()
                    showProgressDialog()
                } else if (even == "renmae_fifle") {
                    if (pos == 0) {
                        showProgressDialog()
                    }
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        View.GONE
                    mAdapter.updateAllItems(false)
                }
                // The row is edited in place in the current list, so the serialization that
                // follows already carries the new title. At level 2, row i of childTwoDatas is
                // renamed, childTwoDatas goes into childDatas[childPositon], and childDatas goes
                // into datas[positon], which is saved.
                if (level == 0) {
                    pos = i
                    getDatas()[i].title = content
                    getDatas()[i].updateTime = System.currentTimeMillis()

                } else if (level == 1) {
                    getDatas()[i].title = content
                    getDatas()[i].updateTime = System.currentTimeMillis()
                    datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                } else if (level == 2) {
                    getDatas()[i].title = content
                    getDatas()[i].updateTime = System.currentTimeMillis()
                    var gson = Gson()
                    childDatas[childPositon].fileDaoBeans = gson.toJson(childTwoDatas)
                    datas[positon].fileDaoBeans = gson.toJson(childDatas)

                }
                mViewModel.updateFile(datas[pos], even)
                mViewModel.status.observe(
                    this@MineDocumentFragment,
                    Observer {
                        when (it) {
                            "renmae_fifle", "renmae_fold" -> {
                                progressDialog?.dismiss()
                                getDatas()
                                // Only row i is redrawn, since the rename does not re-sort the
                                // list.
                                mAdapter.notifyItemChanged(i)
                            }
                        }
                    })

            }

        })

        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", null, getDatas()[i].title)


    }

    /**
     * Builds the progress dialog on first use and shows it through childFragmentManager. Callers
     * close it with progressDialog?.dismiss() when their status tag arrives.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogKJ(requireActivity(), 1)

        }

        progressDialog!!.showDialog(childFragmentManager)
    }

    /**
     * Pull-to-refresh resets the order to newest first, but only level 0 reloads. Inside a folder
     * the spinner stops at once, and level and lists stay as they are. At level 0 the spinner is
     * stopped by the fileList observer.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefresh = true
        sortType = 0
        isInvertSord = true
        if (level == 0) {
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        }
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
    }

    /**
     * When the MMKV flag isrefresh is true, the screen returns to the top level and reloads, then
     * clears the flag so later resumes do not reload again.
     */
    override fun onResume() {
        super.onResume()
        //修改后查询
        if (YSMmkvUtil.getBooleanNew("isrefresh")) {
            toOne()
            YSMmkvUtil.set("isrefresh", false)


        }
    }

    /**
     * Each non-null fileList emission stops the refresh spinner and replaces datas with the
     * delivered list, sorted newest first whatever sortType is. That list then goes to the adapter
     * with every choice cleared.
     */
    override fun startObserve() {
        if (mViewModel != null) {
            mViewModel.fileList.observe(
                this, Observer {
                    if (it != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
                            .finishRefresh()
                        datas = it
                        // Sorting by creatTime and then reversing gives newest first, for example
                        // creatTime [5, 9, 7] becomes [9, 7, 5], the same order as sortType 0.
                        datas.sortBy { it.creatTime }
                        datas.reverse()
                        oldDatas = datas
                        mAdapter.setNewInstance(oldDatas)
                        mAdapter.updateAllItems(false)
                    }
                })


        }
    }

    override fun initVM(): CameraViewModel? {
        // Obtained through Koin's getViewModel for this fragment.
        return getViewModel(CameraViewModel::class)
    }

    /**
     * Maps the stored scan type to the label put into Photo: 1 text extraction, 2 ID scan, 3 QR
     * code scan, 4 photo translation. 0 and any other value give the document scan label.
     */
    private fun getType(i: Int): String {
        return when (i) {
            1 -> {
                "文字提取"
            }
            2 -> {
                "证件扫描"
            }
            3 -> {
                "二维码扫描"
            }
            4 -> {
                "拍照翻译"
            }
            else -> {
                "文档扫描"
            }
        }
    }

    /**
     * Layout holding every view id looked up in this fragment.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mine_document
    }
}
