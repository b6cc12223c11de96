/*
 * Shows a wait dialog whose message and cancelability are fixed before its view is built. show
 * stores both values, then showNow adds the fragment synchronously, so onCreateView reads the
 * message id that was just set. Setting the id after show would not change the text on screen.
 */
package com.rs.scan.flash.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rs.scan.flash.R

/** Wait dialog of YSBaseActivity: a spinner and the message of a string resource (none for 0). */
class ProgressDialogFragmentYS : DialogFragment() {

    /**
     * 0 means no message. The value is set by show before showNow builds the view.
     */
    private var messageResId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_progress_kj, container, false)
        val tv = view.findViewById<TextView>(R.id.tv_progress)
        // With 0 the text view is hidden rather than left blank.
        if (messageResId != 0) tv.setText(messageResId) else tv.visibility = View.GONE
        return view
    }

    fun show(manager: FragmentManager, resId: Int, cancelable: Boolean) {
        messageResId = resId
        // false keeps the dialog open when the back key is pressed.
        isCancelable = cancelable
        // Added at once, so a dismiss that follows straight away finds it.
        showNow(manager, "ProgressDialogFragmentYS")
    }

    companion object {
        fun newInstance(): ProgressDialogFragmentYS = ProgressDialogFragmentYS()
    }
}
