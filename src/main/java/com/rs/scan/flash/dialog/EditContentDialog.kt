/*
 * Shows a single-line text-input dialog configured by a title, a hint and starting text. init
 * wires cancel and confirm, then calls setContent, which also picks the input length limit from
 * the title. On confirm, the trimmed text goes to the OnClickListen registered with
 * setConfirmListen. Empty text is refused with a toast for folder and rename titles but passed
 * through for watermark titles. After a confirm the field is cleared, so a reused dialog starts
 * blank.
 */
package com.rs.scan.flash.dialog

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils

/**
 *
 * @per  第一个参数：title->标题
 *       第二个参数：hint->EditText的默认内容
 *       第三个参数：contentStr
 */
class EditContentDialog :
    BaseDialogKJ {
    private val contentViewId: Int
    var onClickListen: OnClickListen? = null
    private var mTitle: String? = null
    private var mHint:String? = null
    /**
     * Initial text for the input field (contentStr).
     */
    private var mContent:String? = null
    constructor(context: Context, title : String, hint : String? = null, contentStr :String? = null) : super(context) {
        contentViewId = R.layout.dialog_edit_content
        mTitle = title
        mHint = hint
        mContent = contentStr
    }

    override fun getContentViewId(): Int {
        return contentViewId
    }
    /**
     * Replaces the field's filters with one length limit chosen by title, checked in order: a
     * title containing 添加水印 allows 30 characters, one containing 新建文件夹 allows 8, and anything else
     * allows 25. A title containing both gets 30.
     */
    private fun setMaxLeather() {
        when {
            mTitle?.contains("添加水印") == true -> {
                findViewById<EditText>(R.id.tv_content).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            }
            mTitle?.contains("新建文件夹") == true -> {
                findViewById<EditText>(R.id.tv_content).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(8))
            }
            else -> {
                findViewById<EditText>(R.id.tv_content).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(25))
            }
        }
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        YSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_confirm),object : YSRxUtils.OnEvent{
            override fun onEventClick() {
                // Without a registered listener, the confirm tap does nothing and the dialog stays
                // open.
                onClickListen?.apply{
                    val editText= findViewById<EditText>(R.id.tv_content)
                    val content = editText.text.toString().trim()
                    // Emptiness is tested after trimming, so input of only spaces counts as empty.
                    // Under a title matching none of the three cases, nothing happens and the
                    // dialog stays open.
                    if(content.length == 0){
                        when {
                            mTitle?.contains("新建文件夹") == true -> {
                             ToastUtils.showShort("文件夹名称不能为空")
                            }
                            mTitle?.contains("重命名") == true -> {
                                ToastUtils.showShort("文件名称不能为空")
                            }
                            mTitle?.contains("添加水印") == true -> {
                                dismiss()
                                val tv=findViewById<EditText>(R.id.tv_content)
                                onClickConfrim(tv.text.toString().trim())
                                findViewById<EditText>(R.id.tv_content).setText("")
                            }
                        }

                    }else{
                        // The dialog is dismissed before the callback runs, and the field is
                        // cleared only after the callback has received the trimmed text.
                        dismiss()
                        val tv=findViewById<EditText>(R.id.tv_content)
                        onClickConfrim(tv.text.toString().trim())
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }
                }
            }
        })
        setContent(mTitle,mHint,mContent)

    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * Overwrites all three fields, even with null, but only non-null arguments change the views. A
     * null title still resets the length limit to 25 and leaves the displayed title unchanged, and
     * starting text puts the cursor at its end.
     */
    fun setContent(title: String? = null, hint:String? = null,  contentStr :String? = null){
        this.mTitle = title
        this.mHint = hint
        this.mContent = contentStr
        setMaxLeather()
        title?.let{
            findViewById<TextView>(R.id.tv_title).setText(it)
        }
        hint?.let{
            findViewById<EditText>(R.id.tv_content).setHint(it)
        }
        contentStr?.let{
            findViewById<EditText>(R.id.tv_content).setText(it)
            findViewById<EditText>(R.id.tv_content).setSelection(it.length)
        }
    }

    interface OnClickListen {
        fun onClickConfrim(content: String)
    }
}
