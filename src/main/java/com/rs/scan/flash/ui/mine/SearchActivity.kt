/*
 * Shows a searchable, flattened view of the stored documents and lets the user share, delete,
 * rename or open the matches. getData() asks the CameraViewModel for the full list and keeps it in
 * datasAll. It then walks up to three nesting levels, reading child lists from the JSON in
 * fileDaoBeans, and collects the entries whose title contains the keyword into datas, which backs
 * the adapter. Tapping items enters a selection mode that shows the top and bottom bars. Edits to
 * nested entries are made by parsing the top-level folder's JSON, changing the entry that has the
 * same creatTime, writing the JSON back and saving the top-level folder. The view model's status
 * string then tells the observers when to refresh.
 */
package com.rs.scan.flash.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSMineDocumentAdapter
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.CommonTipDialog
import com.rs.scan.flash.dialog.EditContentDialog
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.home.ScanComplateActivity
import com.rs.scan.flash.ui.zsscan.ShareFile
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSMmkvUtil
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.CameraViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_search.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type

class SearchActivity : YSBaseVMActivity<CameraViewModel>(), OnRefreshListener {

    /**
     * Built lazily from this activity and attached to rv_document in initView. Its click callbacks
     * pass positions that are used as indexes into datas.
     */
    internal val mAdapter: YSMineDocumentAdapter by lazy {
        YSMineDocumentAdapter(this)
    }
    /**
     * Read from the "keyword" extra, then replaced by each search typed into the box. getData()
     * with no argument (onResume, onRefresh, after rename) searches with this value.
     */
    var keyword: String?=null
    /**
     * Both dialogs are created on first use and then reused. Each use installs a new confirm
     * listener, which replaces the previous one.
     */
    var editContentDialog:EditContentDialog?=null
    var commonTipDialog:CommonTipDialog?=null
    /**
     * The flattened search hits, which can come from level 0, 1 or 2. getData replaces this list
     * on each emission and hands it to the adapter, so every click, share, delete and rename
     * handler reads datas[i] by adapter position.
     */
    var datas: MutableList<FileDaoBean> = mutableListOf()
    var progressDialog: ProgressDialogKJ?=null
    /**
     * The latest unflattened top-level list from fileList. It is used to find the top-level folder
     * that holds a level 1 or level 2 entry.
     */
    var datasAll: MutableList<FileDaoBean> = mutableListOf()

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initVM(): CameraViewModel {
        return getViewModel()
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {
    }

    /**
     * Wires up the search box, the bars, the selection actions and the list. It runs no query
     * itself; the search runs through getData() in onResume and in onRefresh.
     */
    override fun initView(savedInstanceState: Bundle?) {
        var launchIntent = intent
        if (launchIntent != null) {
            keyword = launchIntent.getStringExtra("keyword")
        }
        // Pull-to-refresh goes to onRefresh, which searches again with the current keyword.
        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        YSStatusBarUtil.setPaddingSmart(this,ly_search)
        // The back icon and the cancel text both close the screen.
        iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        tv_cancle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Leaves selection mode: both bars are hidden and every item is unchosen through the
        // adapter.
        tv_cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                ly_top_file.visibility = View.GONE
                ly_buttom_action.visibility = View.GONE
                mAdapter.updateAllItems(false)
            }

        })
        // Selects every item, then counts the chosen non-folder entries in datas. With more than
        // one, for example three selected files, rename is hidden. This branch only hides rename
        // and never shows it again; the item-child handler below restores it.
        tv_all_selector.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mAdapter.updateAllItems(true)
                var chooseItemCount = 0
                for (i in 0 until datas.size) {
                    if(datas[i].isChoose&&!datas[i].isFolder){
                        chooseItemCount+=1;
                    }
                }
                if(chooseItemCount>1){
                    tv_rename.visibility = View.GONE
                }
            }

        })
        // Reacts only to the keyboard's search action and returns true to consume it. Other
        // actions return false so they keep their default handling. Blank or whitespace-only input
        // leaves the keyword unchanged and shows a toast.
        et_search_content.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //自己写的过滤方法，传入搜索关键字进行过滤
                    if(v!!.text.toString().trim().isNotEmpty()){
                        keyword = v.text.toString().trim()
                        getData()
                    }else{
                        ToastUtils.showShort("搜索内容不能为空")
                    }
                    return true
                }
                return false
            }

        })
        // Collects a File for every path in the images JSON of each chosen entry. For example, two
        // chosen documents with 2 and 3 images give 5 files. Chosen entries with no images add
        // nothing, and the list is passed on even when it is empty. Selection mode ends
        // afterwards.
        tv_share.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var files: MutableList<File> = ArrayList()
                if (datas.size > 0) {
                    for (i in 0 until datas.size) {
                        if (datas[i].isChoose) {
                            if (!datas[i].images.isNullOrEmpty()) {
                                val type: Type =
                                    object : TypeToken<MutableList<String?>?>() {}.getType()
                                val gson = Gson()
                                val imagePaths: MutableList<String> = gson.fromJson(
                                    datas[i].images,
                                    type
                                )
                                for (j in 0 until imagePaths.size) {
                                    files.add(File(imagePaths[j]))
                                }

                            }
                        }
                    }

                }
                ShareFile.openFileByApp(this@SearchActivity, files)
                mAdapter.updateAllItems(false)
                ly_buttom_action.visibility = View.GONE
                ly_top_file.visibility = View.GONE
            }

        })
        // Asks for confirmation, then deletes the chosen entries that have images.
        tv_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (commonTipDialog==null){
                    commonTipDialog =  CommonTipDialog(this@SearchActivity,"温馨提示","确定删除该文件吗？",true)
                }
                commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        if (datas.size > 0) {
                            showProgressDialog()
                            // Walks backwards so that removeAt(i) only shifts indexes that have
                            // already been visited. Removing index 4 leaves indexes 0 to 3 where
                            // they were.
                            for (i in (datas.size - 1) downTo 0) {

                                if (datas[i].isChoose) {
                                    if (!datas[i].images.isNullOrEmpty()) {
                                        if (i == datas.size - 1) {
                                            showProgressDialog()
                                        }
                                        // A level 0 entry is deleted as its own record and dropped
                                        // from the list at once.
                                        if(datas[i].level==0){
                                            mViewModel.deleteFile(datas[i],"search_deleta_fifle")
                                            datas.removeAt(i)
                                        }else if(datas[i].level==1){
                                            var found=false
                                            val type: Type =
                                                object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                                            val gson = Gson()
                                            for (k in 0 until datasAll.size){
                                                if(datasAll[k].isFolder&&!datasAll[k].fileDaoBeans.isNullOrEmpty()){
                                                    var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[k].fileDaoBeans,type)
                                                    if(childDatas.size>0){
                                                        for (d in childDatas.size-1 downTo 0){
                                                            Log.v("测试","childDatas : "+childDatas.size+
                                                                    "  d :"+d +"-----datas:"+datas.size+"  i"+i)
                                                            if(childDatas.get(d).creatTime==datas.get(i).creatTime){
                                                                childDatas.removeAt(d)
                                                                datasAll[k].fileDaoBeans = gson.toJson(childDatas)
                                                                mViewModel.updateFile(datasAll[k],"search_udapte_fifle")
                                                                found=true
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The entry leaves datas only when a parent was found
                                            // and saved. An unmatched entry stays in the list.
                                            if(found){
                                                datas.removeAt(i)
                                            }

                                        }else if(datas[i].level==2){
                                            var found=false
                                            val type: Type =
                                                object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                                            val gson = Gson()
                                            for (k in 0 until datasAll.size){
                                                if(datasAll[k].isFolder&&!datasAll[k].fileDaoBeans.isNullOrEmpty()){
                                                    var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[k].fileDaoBeans,type)
                                                    if(childDatas.size>0){
                                                        for (s in 0 until childDatas.size){
                                                            if(childDatas[s].isFolder&&!childDatas[s].fileDaoBeans.isNullOrEmpty()){
                                                                var childDatas2: MutableList<FileDaoBean> = gson.fromJson(childDatas[s].fileDaoBeans,type)
                                                                for ( c in  (childDatas2.size-1) downTo 0){
                                                                    if(childDatas2[c].creatTime==datas.get(i).creatTime){
                                                                        childDatas2.removeAt(c)
                                                                        childDatas[s].fileDaoBeans = gson.toJson(childDatas2)
                                                                        datasAll[k].fileDaoBeans = gson.toJson(childDatas)
                                                                        mViewModel.updateFile(datasAll[k],"search_udapte_fifle")
                                                                        found=true
                                                                        break
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if(found){
                                                datas.removeAt(i)
                                            }
                                        }
                                        // This observer is registered inside the loop, once for
                                        // each chosen entry that has images. On the delete or
                                        // update tag it sets the "isrefresh" flag and redraws the
                                        // list. Any non-null status hides both bars and dismisses
                                        // the progress dialog.
                                        mViewModel.status.observe(this@SearchActivity,object :Observer<String>{
                                            override fun onChanged(t: String?) {
                                                if(t!=null){
                                                    if(t.equals("search_deleta_fifle")||t.equals("search_udapte_fifle")){
                                                        YSMmkvUtil.set("isrefresh", true)
                                                        mAdapter.notifyDataSetChanged()
                                                    }
                                                    ly_top_file.visibility = View.GONE
                                                    ly_buttom_action.visibility = View.GONE
                                                    if(progressDialog!=null){
                                                        progressDialog!!.dismiss()
                                                    }
                                                }

                                            }

                                        })

                                    }

                                }
                            }

                        }
                    }

                })
                // The dialog is shown first and its message and title are set afterwards, on the
                // reused instance.
                commonTipDialog!!.show()
                commonTipDialog!!.setType("确定删除该文件吗？")
                commonTipDialog!!.setTitle("温馨提示")
            }

        })
        // Calls reName for each chosen entry that has images. The tag passed in makes the confirm
        // handler leave selection mode.
        tv_rename.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (datas.size > 0) {
                    for (i in 0 until datas.size) {
                        if (datas[i].isChoose) {
                            if (!datas[i].images.isNullOrEmpty()) {
                                reName(i,"renmae_search_fifle")
                            }
                        }
                    }

                }
            }

        })
        var rvDocument = findViewById<RecyclerView>(R.id.rv_document)
        rvDocument.adapter=mAdapter
        // Inflated without a parent and shown by the adapter whenever the list is empty.
        val emptyView: View = LayoutInflater.from(this).inflate(R.layout.layout_empty, null)

        mAdapter.setEmptyView(emptyView)
        // A tap on rl_item_content toggles that item, then counts the chosen non-folder entries.
        // One chosen item shows rename and both bars. Two or more hide rename. Zero hides both
        // bars, which leaves selection mode.
        mAdapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            when (view.id) {
                R.id.rl_item_content -> {
                    mAdapter.updateItems(i)
                    var chooseItemCount = 0
                    for (i in 0 until datas.size) {
                        if(datas[i].isChoose&&!datas[i].isFolder){
                            chooseItemCount+=1;
                        }
                    }
                    if(chooseItemCount>=2){
                        tv_rename.visibility = View.GONE
                    }else{
                        tv_rename.visibility = View.VISIBLE
                    }
                    if(chooseItemCount==0){
                        ly_buttom_action.visibility = View.GONE
                        ly_top_file.visibility = View.GONE
                    }else{
                        ly_buttom_action.visibility = View.VISIBLE
                        ly_top_file.visibility = View.VISIBLE
                    }
                }

            }
        }

        // Opens an entry that has images in ScanComplateActivity. It sends a Photo built from the
        // image paths and the entry's fields, together with a record id. Entries without images do
        // not open. Selection is always cleared afterwards.
        mAdapter.setOnItemClickListener { madapter, view, i ->
            val photoType = getType(datas[i].type)
            //images--图片集合
            if (!datas[i].images.isNullOrEmpty()) {
                val docImages: MutableList<String> = ArrayList()
                // Stays 0 if no owning record is found.
                var id=0
                val type: Type = object : TypeToken<MutableList<String?>?>() {}.getType()
                val gson = Gson()
                val imagePaths: MutableList<String> = gson.fromJson(
                    datas[i].images,
                    type
                )
                for (j in 0 until imagePaths.size) {
                    docImages.add(imagePaths[j])
                }
                // The !! means an entry with a null creatTime cannot be opened.
                var photo = Photo(
                    docImages, photoType, datas[i].title, datas[i].cardType, datas[i].level,
                    datas[i].creatTime!!
                )
                // A level 0 entry passes its own id. A level 1 or level 2 entry passes the id of
                // the top-level folder whose JSON contains a child with the same creatTime. Each
                // break only ends the innermost loop, so if several folders match, the last one
                // wins.
                if(datas[i].level==0){
                    id=datas[i].id
                }else{
                    if(datas[i].level==1){
                        val type: Type =
                            object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                        val gson = Gson()
                        for (k in 0 until datasAll.size){
                            if(datasAll[k].isFolder&&!datasAll[k].fileDaoBeans.isNullOrEmpty()){
                                var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[k].fileDaoBeans,type)
                                if(childDatas.size>0){
                                    for ( c in  (childDatas.size-1) downTo 0){
                                        if(childDatas[c].creatTime==datas[i].creatTime){
                                            id=datasAll[k].id
                                            break
                                        }
                                    }
                                }
                            }
                        }

                    }else if(datas[i].level==2){
                        val type: Type =
                            object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                        val gson = Gson()
                        for (k in 0 until datasAll.size){
                            if(datasAll[k].isFolder&&!datasAll[k].fileDaoBeans.isNullOrEmpty()){
                                var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[k].fileDaoBeans,type)
                                if(childDatas.size>0){
                                    for (s in 0 until childDatas.size){
                                        if(childDatas[s].isFolder&&!childDatas[s].fileDaoBeans.isNullOrEmpty()){
                                            var childDatas2: MutableList<FileDaoBean> = gson.fromJson(childDatas[s].fileDaoBeans,type)
                                            for ( c in  (childDatas2.size-1) downTo 0){
                                                if(childDatas2[c].creatTime==datas[i].creatTime){
                                                    id=datasAll[k].id
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                startActivity(
                    Intent(
                        this@SearchActivity,
                        ScanComplateActivity::class.java
                    ).putExtra("id", id) .putExtra("photos", photo)

                )
            }
            mAdapter.updateAllItems(false)
            ly_buttom_action.visibility = View.GONE
            ly_top_file.visibility = View.GONE
        }
    }
    override fun startObserve() {

    }

    /**
     * The default argument is the current keyword. A null or empty keyword returns before any
     * query, leaving the current list as it is.
     */
    private fun getData(keyword: String?=this.keyword) {
        // A null or empty keyword never reaches the query.
        if(!keyword.isNullOrEmpty()){
            mViewModel.queryFileList()
            // The previous call's observer is dropped, so one observer (with this keyword) rebuilds
            // datas from scratch on each emission.
            mViewModel.fileList.removeObservers(this)
            mViewModel.fileList.observe(this,object : Observer<MutableList<FileDaoBean>> {
                override fun onChanged(t: MutableList<FileDaoBean>?) {
                    if(t!=null){
                        // datasAll always takes the latest emission, so the nested lookups in
                        // delete, rename and open work on the newest stored data.
                        datasAll=t
                        datas= mutableListOf()
                        if(t.size>0){
                            val gson = Gson()
                            var type: Type =
                                object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                            // Top-level non-folders match on title. Any other entry with child
                            // JSON, folder or not, has its children searched the same way, and
                            // their children are checked on title alone. For example, with the
                            // keyword "bill", a file "bill A", a folder child "old bill" and a
                            // grandchild "bill B" all match. The folders themselves are never
                            // added at the first two levels. The match is case-sensitive.
                            for (i in 0 until t.size){
                                if(!t[i].isFolder&&t[i].title.contains(keyword)){
                                    datas.add(t[i])
                                }else{
                                    if(!t[i].fileDaoBeans.isNullOrEmpty()){
                                        var childDatas: MutableList<FileDaoBean> = gson.fromJson(t[i].fileDaoBeans,type)
                                        for(d in 0 until childDatas.size){
                                            if(!childDatas[d].isFolder&&childDatas[d].title.contains(keyword)){
                                                datas.add(childDatas[d])
                                            }else{
                                                if(!childDatas[d].fileDaoBeans.isNullOrEmpty()){
                                                    val childDatas2: MutableList<FileDaoBean> = gson.fromJson(childDatas[d].fileDaoBeans,type)
                                                    for ( f in 0 until  childDatas2.size){
                                                        if(childDatas2[f].title.contains(keyword)){
                                                            datas.add(childDatas2[f])
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // finishRefresh is only reached when the emission is non-empty.
                            // onRefresh also finishes the refresh on its own.
                            sry_content.finishRefresh()
                        }
                        // Called even when there are no hits, so the empty view replaces the
                        // previous results.
                        mAdapter.setNewInstance(datas)
                    }
                }

            })
        }
    }
    /**
     * Renames datas[position] and saves it through the view model. The dialog is built once, so
     * the current title is loaded again with setContent after show().
     */
    private fun reName(position: Int,type:String){
        if(editContentDialog==null){
            editContentDialog =  EditContentDialog(this,"重命名",contentStr = datas[position].title)
        }
        editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {

                    // Inside the level branches below, a local Type named type shadows this
                    // String. The updateFile call at the end is outside those branches, so it
                    // receives the String tag.
                    if(type.equals("renmae_search_fifle")){
                        ly_top_file.visibility = View.GONE
                        ly_buttom_action.visibility = View.GONE
                        mAdapter.updateAllItems(false)
                    }
                var bean:FileDaoBean?=null
                // A level 0 entry is edited in place and saved directly. Level 1 and level 2
                // entries are edited in a copy parsed from the parent's JSON, and the top-level
                // folder is saved. The datas entry keeps its old title until the search runs
                // again.
                if (datas[position].level==0){
                    datas[position].title=content
                    datas[position].updateTime=System.currentTimeMillis()
                    bean = datas[position]
                }else if(datas[position].level==1){
                    val type: Type =
                        object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                    val gson = Gson()
                    for (i in 0 until datasAll.size){
                        if(datasAll[i].isFolder&&!datasAll[i].fileDaoBeans.isNullOrEmpty()){
                            var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[i].fileDaoBeans,type)
                            if(childDatas.size>0){
                                for ( c in  (childDatas.size-1) downTo 0){
                                    if(childDatas[c].creatTime==datas[position].creatTime){
                                        childDatas[c].title=content
                                        childDatas[c].updateTime=System.currentTimeMillis()
                                        datasAll[i].fileDaoBeans =gson.toJson(childDatas) ;
                                        bean =  datasAll[i]
                                        break
                                    }
                                }
                            }
                        }
                    }
                }else if(datas[position].level==2){
                    val type: Type =
                        object : TypeToken<MutableList<FileDaoBean?>?>() {}.getType()
                    val gson = Gson()
                    for (i in 0 until datasAll.size){
                        if(datasAll[i].isFolder&&!datasAll[i].fileDaoBeans.isNullOrEmpty()){
                            var childDatas: MutableList<FileDaoBean> = gson.fromJson(datasAll[i].fileDaoBeans,type)
                            if(childDatas.size>0){
                                for (s in 0 until childDatas.size){
                                    if(childDatas[s].isFolder&&!childDatas[s].fileDaoBeans.isNullOrEmpty()){
                                        val childDatas2: MutableList<FileDaoBean> = gson.fromJson(childDatas[s].fileDaoBeans,type)
                                        for ( c in  (childDatas2.size-1) downTo 0){
                                            if(childDatas2[c].creatTime==datas[position].creatTime){
                                                childDatas2[c].title=content
                                                childDatas2[c].updateTime=System.currentTimeMillis()
                                                childDatas[s].fileDaoBeans =gson.toJson(childDatas2) ;
                                                datasAll[i].fileDaoBeans =gson.toJson(childDatas) ;
                                                bean = datasAll[i]
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // bean stays null when no owner matches creatTime, and then nothing is saved.
                if(bean!=null){
                    mViewModel.updateFile(bean,type)
                    // Another status observer is added on each confirm. Only the rename tag
                    // triggers the refresh flag and the new search.
                    mViewModel.status.observe(this@SearchActivity,object :Observer<String >{
                        override fun onChanged(t: String?) {
                            if((t!=null&&(t.equals("renmae_search_fifle")||t.equals("renmae_search_fifle")))){
                                YSMmkvUtil.set("isrefresh", true)
                                // Re-running the search picks up the saved title.
                                getData()
                                // position refers to datas as it was before getData replaces it.
                                mAdapter.notifyItemChanged(position)
                            }
                        }

                    })
                }
            }
        })
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", contentStr = datas[position].title)
    }

    /**
     * Searches again with the stored keyword, stops the refresh indicator at once and leaves
     * selection mode.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
        sry_content.finishRefresh()
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE
    }

    /**
     * Creates the dialog once and shows it through the fragment manager on every call.
     */
    fun showProgressDialog() {
        if (progressDialog==null){
            progressDialog =  ProgressDialogKJ(this,1)
        }

        progressDialog!!.showDialog(supportFragmentManager)
    }
    /**
     * Runs the search again each time the screen resumes, including the first time and after
     * returning from ScanComplateActivity. The results then reflect the current stored data.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }
    /**
     * Turns the numeric type into the label used in the Photo. Codes 1 to 4 each have their own
     * label, and every other value, including 0, falls back to the default label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> "文字提取"
            2 -> "证件扫描"
            3 -> "二维码扫描"
            4 -> "拍照翻译"
            else ->   "文档扫描"
        }
    }
}
