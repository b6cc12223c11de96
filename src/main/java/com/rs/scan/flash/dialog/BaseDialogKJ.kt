/*
 * Drives each subclass through the dialog lifecycle: onCreate sets the layout, sizes the window
 * and then calls init; onStart plays the enter animation on the decor view; dismiss plays the exit
 * animation and closes the dialog only when that animation ends.
 */
package com.rs.scan.flash.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.rs.scan.flash.R

/**
 * Base of the app's plain dialogs: the subclass names its layout and wires its views in init(),
 * which runs once the layout is set. The window takes setWidthScale() of the screen width.
 * mcontext is the Context the dialog was built with (Dialog.context is a theme wrapper of it).
 */
abstract class BaseDialogKJ(val mcontext: Context) : Dialog(mcontext, R.style.BaseDialog) {

    abstract fun getContentViewId(): Int
    abstract fun init()
    abstract fun setEnterAnim(): AnimatorSet?
    abstract fun setExitAnim(): AnimatorSet?
    open fun setWidthScale(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // Example: on a screen 1080 pixels wide, the default scale of 0.8 gives a window 864
        // pixels wide, and the height wraps the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // init comes last, so findViewById finds the views of the layout just set.
        init()
    }

    override fun onStart() {
        super.onStart()
        setEnterAnim()?.apply {
            setTarget(window?.decorView)
            start()
        }
    }

    override fun dismiss() {
        val exit = setExitAnim()
        // With no exit animation, or when the dialog is not showing, it closes at once rather than
        // waiting for an animation end that would never come.
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BaseDialogKJ.dismiss()
            }
        })
        exit.start()
    }
}
