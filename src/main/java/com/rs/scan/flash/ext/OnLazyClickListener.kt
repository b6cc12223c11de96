/*
 * Click listener that forwards to onLazyClick only for non-null views where clickEnable(v) returns
 * true.
 */
package com.rs.scan.flash.ext

import android.view.View

interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View ?) {
        if (v != null && clickEnable(v)) {
            onLazyClick(v)
        }
    }

    fun onLazyClick(v: View)
}
