/*
 * Lets the user pick one of three export formats, held in type as 1, 2 or 3, then writes the
 * content on confirm. onCreate sets the layout, makes the dialog cancellable by touching outside
 * it, centres it, clears the window background and then calls initView. Each row click sets type
 * and marks only its own icon as selected. On confirm, FileUtil.writeTxtToFile gets the activity,
 * id, content and type, and its returned path goes to the listener. type starts at 0, so
 * confirming before choosing a row passes 0.
 */
package com.rs.scan.flash.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.rs.scan.flash.R
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.util.YSRxUtils

/**
 * Export dialog with three mutually exclusive choices (type 1, 2, 3); confirming writes content
 * through FileUtil in the chosen format and hands the resulting path to the listener.
 */
class TextDCDialogKJ(
    private val activity: Activity,
    private val id: Long? = 0L,
    private val content: String? = null
) :
    Dialog(activity, R.style.UpdateDialog) {



    interface OnSelectButtonListener {
        fun sure(path: String)
    }

    /**
     * Must run after setContentView, because the findViewById lookups resolve against the inflated
     * layout and the three icons must be assigned before any click handler dereferences them.
     */
    private fun initView() {
        val rlPdf: View = findViewById(R.id.rl_pdf)
        ivPdf = findViewById(R.id.iv_pdf)
        ivDoc = findViewById(R.id.iv_doc)
        ivTxt = findViewById(R.id.iv_txt)
        YSRxUtils.doubleClick(rlPdf, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                type = 1;
                // The three rows work like a radio group: each handler resets the other two icons,
                // so exactly one icon shows rb_choose_pop1 after any row click.
                ivPdf!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })

        val rlDoc: View = findViewById(R.id.rl_doc)

        YSRxUtils.doubleClick(rlDoc, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                type = 2;
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })
        val rlTxt: View = findViewById(R.id.rl_txt)
        YSRxUtils.doubleClick(rlTxt, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                type = 3;
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
            }
        })
        val tvSure: View = findViewById(R.id.tv_sure)
        YSRxUtils.doubleClick(tvSure, object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                // With no listener the file is not written at all, but the dialog still closes.
                if (listener != null) {
                    // Callers must pass a non-null id, since the constructor allows null and the
                    // !! would throw here.
                    listener?.sure(FileUtil.writeTxtToFile(activity, id!!, content, type))
                }
                dismiss()
            }
        })

    }

    private var ivPdf: ImageView? = null
    private var ivDoc: ImageView? = null
    private var ivTxt: ImageView? = null
    var listener: OnSelectButtonListener? = null
    /**
     * 0 means no row has been chosen yet.
     */
    private var type: Int = 0
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_dialog_text_dc_sup)
        this.setCanceledOnTouchOutside(true) // 外部点击取消
        this.setCancelable(true)
        val lp = this.window!!.attributes
        lp.gravity = Gravity.CENTER
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    /**
     * This has the same effect as assigning the public listener property directly.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }



}
