/*
 * Sends user feedback. The send button checks the text, disables itself and asks the view model to
 * submit. The two LiveData observers registered in startObserve then settle the outcome: success
 * closes the screen, and failure turns the button back on for another try.
 */
package com.rs.scan.flash.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.rs.scan.flash.R
import com.rs.scan.flash.bean.YSFeedbackBean
import com.rs.scan.flash.ext.click
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.vm.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈: the text (and an optional contact) is sent to the server through FeedbackViewModel.
 */
class FeedbackActivity : YSBaseVMActivity<FeedbackViewModel>() {

    /**
     * Koin supplies the view model for this activity.
     */
    override fun initVM(): FeedbackViewModel = getViewModel(FeedbackViewModel::class)

    override fun setLayoutId(): Int = R.layout.ps_activity_feedback_sup

    override fun initView(savedInstanceState: Bundle?) {
        YSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val tvSend = findViewById<TextView>(R.id.tv_send)
        tvSend.click {
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // The text is trimmed first, so text made only of spaces counts as empty and nothing
            // is sent.
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入反馈内容")
                return@click
            }
            // The contact is optional; when left blank it is sent as an empty string.
            val contact = findViewById<EditText>(R.id.et_contact).text.toString().trim()
            // The button is turned off before the request so repeated taps cannot send the same
            // feedback again while it is pending. Only the error observer turns it back on.
            tvSend.isEnabled = false
            mViewModel.getFeedback(YSFeedbackBean(content, contact))
        }
    }

    override fun startObserve() {
        // Any emitted value counts as success; its content is never read.
        mViewModel.feedback.observe(this, Observer {
            ToastUtils.showShort("提交成功，感谢您的反馈")
            finish()
        })
        mViewModel.feedbackError.observe(this, Observer {
            findViewById<TextView>(R.id.tv_send).isEnabled = true
            ToastUtils.showShort("提交失败，请检查网络后重试")
        })
    }
}
