/*
 * The dialog holds no result itself; a caller learns of the confirm only through the listener set
 * with setSuListen.
 */
package com.rs.scan.flash.alarm

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.rs.scan.flash.R

/** Asks to confirm a delete; 确定 tells the listener, then closes. */
class DeleteReminderDialog(activity: Activity, private val content: String) : Dialog(activity, R.style.UpdateDialog) {
    /**
     * This stays null until setSuListen is called; while it is null, the confirm button just
     * closes the dialog.
     */
    private var listen: Linsten? = null

    interface Linsten {
        fun onClick()
    }

    fun setSuListen(l: Linsten) {
        listen = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_reminder)
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // The listener runs before dismiss, while the dialog is still showing.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listen?.onClick()
            dismiss()
        }
    }
}
