/*
 * Shows a centered confirmation dialog with a transparent window background and cancel and confirm
 * buttons. The caller registers an OnSelectButtonListener beforehand. Confirm calls its sure() and
 * then dismisses, while cancel only dismisses. Tapping outside or pressing Back also closes it
 * without notifying the listener.
 */
package com.rs.scan.flash.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.rs.scan.flash.R

class DeleteHistoryDialogKJ(val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {
     var listener:OnSelectButtonListener ?=null
    private fun initView() {
        findViewById<View>(R.id.txtCancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.txtSure).setOnClickListener(mClickListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_dialog_delete_history_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        // A transparent window background lets the layout's own drawn shape show without the
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener=listener
    }

    interface OnSelectButtonListener {

        fun sure()
    }

    inner class mClickListener : View.OnClickListener {

        /**
         * Both buttons share this handler, so it dispatches on the view id. The listener runs
         * before dismiss, and with no listener set, confirm behaves like cancel.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.txtCancel -> {
                    dismiss()
                }

                R.id.txtSure -> {
                    listener?.sure()
                    dismiss()
                }
            }
        }
    }
}
