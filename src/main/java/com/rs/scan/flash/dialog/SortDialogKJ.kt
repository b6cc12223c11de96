/*
 * Runs a bottom sheet of sort options that keeps one selected view id in selectId. A tap stores
 * that id, repaints the options through showSelect, passes the id to the listener and dismisses
 * the sheet. selectId lives on the instance rather than in the view, so showSelect applies it
 * again every time the view is created. A call made while no view exists only changes the field.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rs.scan.flash.R

/**
 * Bottom sheet with the six sort orders of the documents tab. A tap marks that order, reports
 * the tapped view's id through save(type) and closes the sheet. setDefalut(true) marks the
 * default order (newest created) again, after the list was reset.
 */
class SortDialogKJ(val mContext: Context) : DialogFragment() {

    /**
     * Both the click wiring and showSelect loop over this array, so a new option needs its id
     * added here and in the layout.
     */
    private val ids = intArrayOf(
        R.id.tv_max_creat, R.id.tv_miner_creat, R.id.tv_max_edit,
        R.id.tv_miner_edit, R.id.tv_max_name, R.id.tv_miner_name
    )
    /**
     * Starts at newest created and outlives dismissal, so a kept instance reopens on the last
     * choice.
     */
    private var selectId = R.id.tv_max_creat
    private var onSelectSaveListener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sort, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (id in ids) {
            // Each loop pass has its own id, so every listener reports its own view rather than
            // the last one in the array.
            view.findViewById<TextView>(id).setOnClickListener {
                selectId = id
                showSelect()
                // The listener receives the raw R.id value of the tapped view, so receivers must
                // compare against these ids.
                onSelectSaveListener?.save(id)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        // Paints the stored choice on the new view, for example after setDefalut ran while the
        // sheet was closed.
        showSelect()
    }

    override fun onStart() {
        super.onStart()
        // Called in onStart, once the dialog's window exists: the sheet is pinned to the bottom,
        // spans the full width and wraps its content in height.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun showSelect() {
        // With no view (before onCreateView or after the view is destroyed) nothing is painted,
        // and the next onViewCreated applies selectId.
        val root = view ?: return
        for (id in ids) {
            val tv = root.findViewById<TextView>(id)
            // isSelected drives any selector drawable in the layout, and the text colour is set
            // directly alongside it.
            tv.isSelected = id == selectId
            tv.setTextColor(Color.parseColor(if (id == selectId) "#2F6BFF" else "#333333"))
        }
    }

    /** isRefresh true: the list went back to its default order, so mark newest created. */
    fun setDefalut(isRefresh: Boolean) {
        // false leaves the current choice untouched.
        if (isRefresh) {
            selectId = R.id.tv_max_creat
            showSelect()
        }
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.onSelectSaveListener = listener
    }

    interface OnSelectSaveListener {
        fun save(type: Int)
    }
}
