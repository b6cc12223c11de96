/*
 * A bottom sheet for one folder. setContent stores the name and JSON and, once the view exists,
 * redraws them, so it works before showing, when onViewCreated draws the stored values, and after
 * showing, as a refresh. Rename and delete only report 0 or 2; the sheet closes itself only on
 * cancel.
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.FileDaoBean

/**
 * Bottom sheet for one folder: its name and item count, then 重命名 (save(0)) and 删除 (save(2)).
 * It stays open under the follow-up dialog; the caller dismisses it once that is confirmed.
 */
class MoreFoldDialogKJ(val mContext: Context, var title: String?, var fileDaoBeans: String?) :
    DialogFragment() {

    private var onSelectSaveListener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_more_fold, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener { onSelectSaveListener?.save(0) }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener { onSelectSaveListener?.save(2) }
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        // Draws the values from the constructor or from an earlier setContent.
        setContent(title, fileDaoBeans)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists, so the sheet sits at the bottom at full
        // width.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /** Shows the folder's name and how many items its JSON holds. */
    fun setContent(title: String?, fileDaoBeans: String?) {
        this.title = title
        this.fileDaoBeans = fileDaoBeans
        // Without a view only the fields change; onViewCreated draws them later.
        val root = view ?: return
        // Counts every element of the JSON array one level deep, files and folders alike: two
        // documents and one folder show 3项.
        val count = if (fileDaoBeans.isNullOrEmpty()) 0
        else Gson().fromJson<List<FileDaoBean>>(fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type).size
        root.findViewById<TextView>(R.id.tv_title).text = title
        root.findViewById<TextView>(R.id.tv_num).text = "${count}项"
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.onSelectSaveListener = listener
    }

    interface OnSelectSaveListener {
        fun save(type: Int)
    }
}
