package com.rs.scan.flash.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.rs.scan.flash.R

object YSStatusBarUtil {

    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Moves the view's content below the status bar: adds the bar height to its top padding (and to
     * its height when that is fixed). A second call on the same view does nothing.
     */
    fun setPaddingSmart(context: Context, view: View) {
        if (view.getTag(R.id.ys_status_bar_padding) != null) return
        view.setTag(R.id.ys_status_bar_padding, true)
        val h = statusBarHeight(context)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) lp.height += h
        view.setPadding(view.paddingLeft, view.paddingTop + h, view.paddingRight, view.paddingBottom)
    }

    /** Adds the status bar height to the view's top margin. A second call does nothing. */
    fun setMargin(context: Context, view: View) {
        if (view.getTag(R.id.ys_status_bar_margin) != null) return
        view.setTag(R.id.ys_status_bar_margin, true)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin += statusBarHeight(context)
            view.layoutParams = it
        }
    }

    /** Dark (true) or light status bar icons. */
    fun darkMode(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
