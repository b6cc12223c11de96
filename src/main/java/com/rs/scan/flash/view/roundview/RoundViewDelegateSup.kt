package com.rs.scan.flash.view.roundview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import com.rs.scan.flash.R

/**
 * Draws a view's rounded background (colour, pressed colour, corner radius, stroke) from the
 * rv_* attributes of RoundConstraintLayoutSup.
 */
class RoundViewDelegateSup(private val view: View, context: Context, attrs: AttributeSet?) {
    private var backgroundColor: Int
    private var backgroundPressColor: Int
    /** px */
    private var cornerRadius: Int
    private var strokeWidth: Int
    private var strokeColor: Int
    private var radiusHalfHeight: Boolean
    private var widthHeightEqual: Boolean

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundConstraintLayoutSup)
        backgroundColor = ta.getColor(R.styleable.RoundConstraintLayoutSup_rv_backgroundColor, 0)
        backgroundPressColor = ta.getColor(R.styleable.RoundConstraintLayoutSup_rv_backgroundPressColor, Int.MAX_VALUE)
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundConstraintLayoutSup_rv_cornerRadius, 0)
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundConstraintLayoutSup_rv_strokeWidth, 0)
        strokeColor = ta.getColor(R.styleable.RoundConstraintLayoutSup_rv_strokeColor, 0)
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundConstraintLayoutSup_rv_isRadiusHalfHeight, false)
        widthHeightEqual = ta.getBoolean(R.styleable.RoundConstraintLayoutSup_rv_isWidthHeightEqual, false)
        ta.recycle()
    }

    fun isRadiusHalfHeight(): Boolean = radiusHalfHeight

    fun isWidthHeightEqual(): Boolean = widthHeightEqual

    /** radius in px; the background is rebuilt at once */
    fun setCornerRadius(radius: Int) {
        cornerRadius = radius
        setBgSelector()
    }

    fun setBgSelector() {
        val bg = StateListDrawable()
        if (backgroundPressColor != Int.MAX_VALUE) {
            bg.addState(intArrayOf(android.R.attr.state_pressed), shape(backgroundPressColor))
        }
        bg.addState(intArrayOf(), shape(backgroundColor))
        view.background = bg
    }

    private fun shape(color: Int): GradientDrawable {
        val gd = GradientDrawable()
        gd.setColor(color)
        gd.cornerRadius = cornerRadius.toFloat()
        gd.setStroke(strokeWidth, strokeColor)
        return gd
    }
}
