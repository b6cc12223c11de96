/*
 * Shows a confirmation asking the user to revoke consent to the privacy policy and user agreement,
 * with no enter or exit animation. init wires the two buttons and fills the message text. A
 * confirm tap calls the OnClickListen set through setSureListen and then dismisses, while cancel
 * only dismisses.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.ext.click
import com.rs.scan.flash.util.SpanUtils

class DeleteUserDialogKJ (context: Context) : PSBaseDialog(context) {
    var onClickListen: OnClickListen? = null
    override fun getContentViewId(): Int {
        return R.layout.ps_dialog_delete_user
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
        // The message is built in pieces with SpanUtils so that the app name from resources is
        // inserted in three places. create() then applies the assembled text to tv_content.
        val tv_content = findViewById<TextView>(R.id.tv_content)
        SpanUtils.with(tv_content)
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。" +
                    "如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，" +
                    "并按照法律规定删除应用所收集的个人信息，" +
                    "但其他法律法规对于个人信息保存期限有明确规定的除外。" +
                    "因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
