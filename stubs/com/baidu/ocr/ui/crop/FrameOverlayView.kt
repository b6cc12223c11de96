// Stand-in for the Baidu OCR UI module's com.baidu.ocr.ui.crop.FrameOverlayView (not served): a
// crop frame drawn over the image; a corner of the frame follows the finger.
package com.baidu.ocr.ui.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val frame = RectF()
    private var corner = -1
    private val minSide = 48 * resources.displayMetrics.density
    private val maskPaint = Paint().apply { color = Color.parseColor("#80000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** The frame in this view's coordinates. */
    val frameRect: Rect
        get() = Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, maskPaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, maskPaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, maskPaint)
        canvas.drawRect(frame, linePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.coerceIn(0f, width.toFloat())
        val y = event.y.coerceIn(0f, height.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right: the nearest corner.
                val corners = listOf(frame.left to frame.top, frame.right to frame.top, frame.left to frame.bottom, frame.right to frame.bottom)
                corner = corners.indices.minByOrNull { val (cx, cy) = corners[it]; (cx - x) * (cx - x) + (cy - y) * (cy - y) } ?: -1
            }
            MotionEvent.ACTION_MOVE -> {
                when (corner) {
                    0 -> { frame.left = minOf(x, frame.right - minSide); frame.top = minOf(y, frame.bottom - minSide) }
                    1 -> { frame.right = maxOf(x, frame.left + minSide); frame.top = minOf(y, frame.bottom - minSide) }
                    2 -> { frame.left = minOf(x, frame.right - minSide); frame.bottom = maxOf(y, frame.top + minSide) }
                    3 -> { frame.right = maxOf(x, frame.left + minSide); frame.bottom = maxOf(y, frame.top + minSide) }
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> corner = -1
        }
        return true
    }
}
