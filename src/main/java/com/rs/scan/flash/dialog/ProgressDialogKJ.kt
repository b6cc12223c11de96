/*
 * A non-cancellable wait dialog whose only view is tvProgress. showDialog adds it at once, dismiss
 * removes it while allowing state loss, and updateProgress rewrites the text through a post to the
 * view.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rs.scan.flash.R

/**
 * Wait dialog. type 0 shows "处理中" and, once updateProgress is called, "处理中 progress/total";
 * type 1 shows "加载中...". It cannot be cancelled by the user.
 */
class ProgressDialogKJ(context: Context, private val type: Int = 0) : DialogFragment() {

    private var tvProgress: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
        // Set in onCreate, so Back and outside taps leave it up and only dismiss closes it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_progress_kj, container, false)
        tvProgress = view.findViewById(R.id.tv_progress)
        tvProgress!!.text = if (type == 1) "加载中..." else "处理中"
        return view
    }

    /** Shows the dialog at once; a second call while it is up does nothing. */
    fun showDialog(fm: FragmentManager) {
        // Skipped once the state is saved, where showNow would throw.
        if (!isAdded && !fm.isStateSaved) showNow(fm, "ProgressDialogKJ")
    }

    override fun dismiss() {
        // Does nothing when the dialog is not added; allowing state loss lets it close even after
        // the host saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    /** May be called from any thread. */
    fun updateProgress(progress: Int, total: Int) {
        // Calls made before the view exists are dropped; for example, updateProgress(3, 10) shows
        // 处理中 3/10.
        val tv = tvProgress ?: return
        tv.post { tv.text = "处理中 $progress/$total" }
    }
}
