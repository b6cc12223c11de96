/*
 * Works out the scan frame again on every draw from the current width and height, so the frame
 * follows layout changes without stored state. The frame is a square 70% of the shorter side,
 * centred in the view. Four rectangles dim everything around it, and two short strokes mark each
 * corner.
 */
package com.rs.scan.flash.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * QR scan overlay: dims the area outside a centred square and draws the square's corners.
 */
class YSAutoScannerView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Black at alpha 0x60, about 38% opacity, so the camera preview still shows through the mask.
     */
    private val maskPaint = Paint().apply { color = Color.parseColor("#60000000") }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2F6BFF")
        style = Paint.Style.STROKE
        // 4 dp converted to pixels with the screen density.
        strokeWidth = 4 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // On a 1080×1920 view, side is 756, so the frame spans 162..918 across and 582..1338 down.
        val side = minOf(width, height) * 0.7f
        val frame = RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        // The top and bottom strips take the full width, and the side strips take only the frame's
        // height. No area is painted twice, so the mask stays one even shade.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, maskPaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, maskPaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, maskPaint)
        // Each corner arm is an eighth of the side, 94.5 px in the example above. drawLines reads
        // the floats in groups of four, one segment each, two segments per corner.
        val len = side / 8
        canvas.drawLines(floatArrayOf(
            frame.left, frame.top, frame.left + len, frame.top, frame.left, frame.top, frame.left, frame.top + len,
            frame.right, frame.top, frame.right - len, frame.top, frame.right, frame.top, frame.right, frame.top + len,
            frame.left, frame.bottom, frame.left + len, frame.bottom, frame.left, frame.bottom, frame.left, frame.bottom - len,
            frame.right, frame.bottom, frame.right - len, frame.bottom, frame.right, frame.bottom, frame.right, frame.bottom - len
        ), cornerPaint)
    }
}
