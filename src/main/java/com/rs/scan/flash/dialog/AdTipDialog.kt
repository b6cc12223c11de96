/*
 * A dialog that can't be cancelled, with a close icon and a text view as its only ways out. Each
 * one calls its own callback on the optional listener and then dismisses the dialog. If no
 * listener was set through setSureListener, a tap only dismisses the dialog.
 */
package com.rs.scan.flash.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rs.scan.flash.R

class AdTipDialog(private val activity: Activity):Dialog(activity, R.style.UpdateDialog),View.OnClickListener {

    private var mListener: Linstener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_tip)
        // With both calls, back presses and taps outside the dialog do nothing, so only the two
        // views bound in initView can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ad_tip_fq).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close->{
                mListener?.onClose()
                dismiss()
            }
            R.id.tv_ad_tip_fq->{
                mListener?.onClick()
                dismiss()
            }
        }
    }

    fun setSureListener(listener: Linstener?){
        this.mListener = listener
    }

    interface Linstener{

        fun onClose()

        fun onClick()

    }

}
