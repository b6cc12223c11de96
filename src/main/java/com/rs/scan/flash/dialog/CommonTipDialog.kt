/*
 * A BaseDialogKJ built from a title and a message that can change before or after it is shown.
 * Before init the setters only store the values; after init they also update the views, as tracked
 * by created. Confirm closes the dialog, then calls confirmListen. The cancel button goes through
 * Dialog.cancel, so one cancel listener serves the button as well as the system cancel paths.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.TextView
import com.rs.scan.flash.R

/**
 * Confirm dialog: a title (hidden when empty), a message, an optional cancel button and a confirm
 * button labelled sureText. Cancel, Back and an outside touch all report onClickCancle().
 */
class CommonTipDialog(
    context: Context,
    private var mTitle: String,
    private var content: String,
    private val showCancel: Boolean = true,
    private val sureText: String = "确定"
) : BaseDialogKJ(context) {

    @set:JvmName("assignConfirmListen")
    var confirmListen: OnClickListen? = null
    private var cancleListen: OnCancleClickListen? = null

    /** The message. */
    @set:JvmName("assignType")
    var type: String
        get() = content
        set(value) {
            // Stored first, so an init that runs later shows the newest message.
            content = value
            if (isCreated()) findViewById<TextView>(R.id.tv_content).text = value
        }

    override fun getContentViewId(): Int = R.layout.dialog_common_tip

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        // Set before the views are filled, so any setter call after this point writes straight to
        // the views.
        created = true
        showTitle()
        findViewById<TextView>(R.id.tv_content).text = content
        val tvSure = findViewById<TextView>(R.id.tv_sure)
        tvSure.text = sureText
        tvSure.setOnClickListener {
            // dismiss runs before the callback, so the listener runs with this dialog already
            // closed.
            dismiss()
            confirmListen?.onClickConfrim()
        }
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        tvCancel.setOnClickListener { cancel() }
        // The listener is read at cancel time, so setCancleListen may be called after show.
        setOnCancelListener { cancleListen?.onClickCancle() }
    }

    private var created = false

    private fun isCreated() = created

    private fun showTitle() {
        val tv = findViewById<TextView>(R.id.tv_title)
        tv.text = mTitle
        // An empty title hides the view; for example, setTitle(null) stores "" and hides it.
        tv.visibility = if (mTitle.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setTitle(title: CharSequence?) {
        mTitle = title?.toString() ?: ""
        if (isCreated()) showTitle()
    }

    fun setType(type: String) {
        this.type = type
    }

    fun setConfirmListen(listen: OnClickListen) {
        confirmListen = listen
    }

    fun setCancleListen(listen: OnCancleClickListen) {
        cancleListen = listen
    }

    interface OnClickListen {
        fun onClickConfrim()
    }

    interface OnCancleClickListen {
        fun onClickCancle()
    }
}
