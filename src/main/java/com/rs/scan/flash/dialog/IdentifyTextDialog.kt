/*
 * Pages through words, one WordsResultBean per page, with the current page held in index. Back and
 * save are only reported to the listener. Paging first changes index, then redraws, then reports 3
 * or 4 so the caller can move along with it. showDialog starts again from the first page on every
 * show.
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
import com.rs.scan.flash.bean.WordsResultBean

/**
 * Shows the recognized text one page at a time. The listener gets 0 for back, 1 for save, and 3 / 4
 * when the page moves back / forward (so the caller can move its pager along).
 */
class IdentifyTextDialog(context: Context, private val words: MutableList<WordsResultBean>) : DialogFragment() {

    interface OnSelectActionListener {
        fun sure(type: Int)
    }

    private var listener: OnSelectActionListener? = null
    private var index = 0

    fun setOnSelectButtonListener(listener: OnSelectActionListener) {
        this.listener = listener
    }

    fun showDialog(fm: FragmentManager) {
        // Skips when already added, or once the state is saved, where showNow would throw.
        if (!isAdded && !fm.isStateSaved) {
            // Reset before showNow, which builds the view at once, so the first page drawn is page
            // 1.
            index = 0
            showNow(fm, "IdentifyTextDialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_identify_text, container, false)
        view.findViewById<View>(R.id.tv_back).setOnClickListener { listener?.sure(0) }
        view.findViewById<View>(R.id.tv_save).setOnClickListener { listener?.sure(1) }
        view.findViewById<View>(R.id.tv_last_page).setOnClickListener {
            // Reports only when the page really changes; previous on the first page reports
            // nothing.
            if (index > 0) {
                index--
                showPage(view)
                listener?.sure(3)
            }
        }
        view.findViewById<View>(R.id.tv_next_page).setOnClickListener {
            // Example: with 3 pages, next works from index 0 and 1 and stops at 2.
            if (index < words.size - 1) {
                index++
                showPage(view)
                listener?.sure(4)
            }
        }
        showPage(view)
        return view
    }

    private fun showPage(view: View) {
        // Shows position/size, for example 2/5; an empty list shows 0/0 and blank text.
        view.findViewById<TextView>(R.id.tv_page).text = "${if (words.isEmpty()) 0 else index + 1}/${words.size}"
        view.findViewById<TextView>(R.id.tv_words).text = words.getOrNull(index)?.words ?: ""
        view.findViewById<View>(R.id.tv_last_page).isEnabled = index > 0
        // With an empty list, size - 1 is -1, so next stays disabled.
        view.findViewById<View>(R.id.tv_next_page).isEnabled = index < words.size - 1
    }
}
