/*
 * A PSBaseDialog built from the update info. init reads mustUpdate once: when it is true, Back,
 * outside taps and the cancel button are all turned off. The update button hands downloadUrl to
 * whatever app handles ACTION_VIEW, then closes the dialog only when the update is not forced.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.ext.click
import com.rs.scan.flash.util.ToastUtils

/**
 * 版本更新框: the new version and its notes; 立即更新 opens the download address.
 * A forced update (mustUpdate) cannot be cancelled.
 */
class NewVersionDialogKJ(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean?
) : PSBaseDialog(activity) {

    override fun getContentViewId(): Int {
        return R.layout.ps_dialog_new_version_sup
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        // A null mustUpdate counts as not forced, since only true matches.
        val force = mustUpdate == true
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
        findViewById<TextView>(R.id.tv_version).text = "V $versionId"
        findViewById<TextView>(R.id.tv_body).text = versionBody ?: ""
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.visibility = if (force) View.GONE else View.VISIBLE
        tvCancel.click { dismiss() }
        findViewById<TextView>(R.id.tv_update).click {
            // A missing or empty address shows a toast and leaves the dialog open, forced or not.
            if (downloadUrl.isNullOrEmpty()) {
                ToastUtils.showShort("下载地址无效")
                return@click
            }
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            } catch (e: Exception) {
                ToastUtils.showShort("未找到可打开下载地址的应用")
            }
            // A forced dialog stays up whether or not the address opened.
            if (!force) {
                dismiss()
            }
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
