/*
 * Lets a ConstraintLayout be forced square and keep its rounding in step with its size, using a
 * RoundViewDelegateSup built from the same attributes. onMeasure checks the delegate's square flag
 * against the size from the last layout. onLayout then sets a corner radius of half the new
 * height, or else calls the delegate's background selector setup.
 */
package com.rs.scan.flash.view.roundview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class RoundConstraintLayoutSup @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    private val mDelegateSup: RoundViewDelegateSup
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // width and height come from the previous layout, so on the first pass they are 0 and the
        // parent's specs are used. After that, a 200x120 view is measured as exactly 200x200.
        if (mDelegateSup.isWidthHeightEqual() && width > 0 && height > 0) {
            // Square the view using the larger side
            val squareSpec = View.MeasureSpec.makeMeasureSpec(
                width.coerceAtLeast(height), View.MeasureSpec.EXACTLY
            )
            super.onMeasure(squareSpec, squareSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mDelegateSup.isRadiusHalfHeight()) {
            // This uses integer division, so a height of 121 gives a radius of 60.
            mDelegateSup.setCornerRadius(height / 2)
        } else {
            mDelegateSup.setBgSelector()
        }
    }

    val delegate: RoundViewDelegateSup
        get() = mDelegateSup

    init {
        mDelegateSup = RoundViewDelegateSup(this, context, attributeSet)
    }
}
