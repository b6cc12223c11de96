/*
 * A permission tip on BaseDialogKJ that uses 80% width, its own layout and no enter or exit
 * animation. The settings button calls listener.sure() if a listener is set and then dismisses.
 * The cancel button only dismisses.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.widget.TextView
import com.rs.scan.flash.R

class ZmPermissionsTipDialogZm(var tcontext: Context) : BaseDialogKJ(tcontext) {


    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int = R.layout.dialog_permission_tip_zm

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }



    interface OnSelectQuitListener {
        fun sure()
    }



    override fun init() {
        val tvSetting: TextView = findViewById(R.id.bt_setting)
        tvSetting.setOnClickListener {
            if (listener != null) {
                listener!!.sure()
            }
            dismiss()
        }
        val tvCancle: TextView = findViewById(R.id.tv_cancle)
        tvCancle.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Stays null unless set, and then the settings button only closes the dialog.
     */
    var listener: OnSelectQuitListener? = null
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

}
