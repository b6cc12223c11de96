/*
 * Fills the title, message and confirm label from type: 0 gives the first warning, with the app
 * name taken from resources, and any other value gives the final confirmation text. Both buttons
 * close the dialog; only confirm then calls onClickAgree, and nothing happens when no listener is
 * set.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.ext.click

/**
 * 注销账号确认框。type 0: the first warning; type 1: the second, final confirmation.
 */
class DeleteDialogKJ(context: Context, private val type: Int) : PSBaseDialog(context) {
    private var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.ps_dialog_delete_sup
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val tvSure = findViewById<TextView>(R.id.tv_sure)
        // Any type other than 0 gets the final-confirmation text, not only 1.
        if (type == 0) {
            tvTitle.text = "注销账号"
            tvContent.text = "注销后，您在" + context.getString(R.string.app_name) +
                    "中的所有信息（扫描记录、设置等）将被清空且无法恢复，确定要注销吗？"
            tvSure.text = "确定注销"
        } else {
            tvTitle.text = "再次确认"
            tvContent.text = "账号注销后将无法找回，应用将自动退出，是否确认注销？"
            tvSure.text = "确认"
        }
        tvSure.click {
            // Closes first, so onClickAgree runs with this dialog already gone.
            dismiss()
            onClickListen?.onClickAgree()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickAgree()
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
