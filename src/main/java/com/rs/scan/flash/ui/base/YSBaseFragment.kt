/*
 * Inflates the layout that a subclass names and then calls initView followed by initData once the
 * view exists. Because of this order, initData can rely on anything initView has set up.
 */
package com.rs.scan.flash.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class YSBaseFragment : Fragment() {

    abstract fun setLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    // Runs once the view exists, so initView can use requireView().
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
