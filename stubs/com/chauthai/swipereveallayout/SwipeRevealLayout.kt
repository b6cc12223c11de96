// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (SwipeRevealLayout library, not served):
// a FrameLayout whose first child is the secondary view (revealed at the right edge) and whose second
// child is the main view; dragging the main view to the left opens the row, to the right closes it.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    open class SimpleSwipeListener : SwipeListener {
        override fun onClosed(view: SwipeRevealLayout) {}
        override fun onOpened(view: SwipeRevealLayout) {}
        override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {}
    }

    private var swipeListener: SwipeListener? = null
    /** Told by ViewBinderHelper's bind, to remember the open rows. */
    internal var stateListener: ((Boolean) -> Unit)? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var opened = false

    private val mainView: View get() = getChildAt(childCount - 1)
    private val revealWidth: Float get() = if (childCount > 1) getChildAt(0).width.toFloat() else 0f

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    fun isOpened() = opened

    fun open(animation: Boolean) = setOpened(true, animation)

    fun close(animation: Boolean) = setOpened(false, animation)

    private fun setOpened(open: Boolean, animation: Boolean) {
        val changed = opened != open
        opened = open
        // The row always opens at the right edge, and attrs such as dragEdge and mode are ignored;
        // the library reads them to pick the edge and how the secondary view moves.
        val target = if (open) -revealWidth else 0f
        if (animation) mainView.animate().translationX(target).setDuration(150).start()
        else mainView.translationX = target
        if (changed) {
            stateListener?.invoke(open)
            if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The width of the secondary view is known only now; keep an open row open after layout.
        if (opened) mainView.translationX = -revealWidth
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.y - downY)) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> {
                mainView.translationX = (startTranslation + ev.x - downX).coerceIn(-revealWidth, 0f)
                swipeListener?.onSlide(this, if (revealWidth > 0) -mainView.translationX / revealWidth else 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                setOpened(mainView.translationX < -revealWidth / 2, true)
        }
        return true
    }

    private fun startDrag(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        startTranslation = mainView.translationX
    }
}
