/*
 * A bottom sheet that turns each button into one listener call through choose, which closes the
 * sheet before reporting. The PDF, album and share buttons pass the title given at construction.
 * Rename passes the trimmed edit-box text and refuses a blank name with a toast, which leaves the
 * sheet open.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rs.scan.flash.R
import com.rs.scan.flash.util.ToastUtils

/**
 * Bottom sheet of the document screen: save(0) save as PDF, save(1) save to the album,
 * save(2) share the images, save(3, name) rename to the text of the edit box (pre-filled with
 * the current title). Each choice closes the sheet.
 */
class ShareDialogKJ(val mContext: Context, var title: String) : DialogFragment() {

    private var onSelectSaveListener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etName = view.findViewById<EditText>(R.id.et_name)
        // Filled once when the view is made; editing the box never changes title, so choices 0 to
        // 2 always use the original name.
        etName.setText(title)
        view.findViewById<TextView>(R.id.tv_pdf).setOnClickListener { choose(0, title) }
        view.findViewById<TextView>(R.id.tv_album).setOnClickListener { choose(1, title) }
        view.findViewById<TextView>(R.id.tv_share).setOnClickListener { choose(2, title) }
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // Trimmed first, so "  a  " renames to "a" and a name of spaces alone counts as empty.
            val name = etName.text.toString().trim()
            if (name.isEmpty()) ToastUtils.showShort("文件名称不能为空") else choose(3, name)
        }
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Set in onStart, once the window exists, to pin the sheet to the bottom at full width.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun choose(type: Int, content: String) {
        // Closes first, so the listener runs with the sheet already going away.
        dismiss()
        onSelectSaveListener?.save(type, content)
    }

    fun showDialog(fm: FragmentManager) {
        // Skips when already added, so repeated taps do not show it twice.
        if (!isAdded) showNow(fm, "shareDialog")
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.onSelectSaveListener = listener
    }

    interface OnSelectSaveListener {
        fun save(type: Int, content: String)
    }
}
