/*
 * FrameLayout places both children at the left, and onLayout then moves the menu past the right
 * edge, so scrolling right by up to the menu's width reveals it. Drags turn into scrollX, and
 * setOpen settles the position through the Scroller, which computeScroll advances each frame.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.Scroller
import kotlin.math.abs

/**
 * A row that slides left to reveal a menu: the first child is the content, the second (the menu,
 * for example a delete button) sits just right of it. Dragging past half the menu's width and
 * letting go opens it, otherwise it snaps shut. The listener decides whether a drag may start and
 * hears every open/close.
 */
class SlideLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnStateChangeListener {
        fun onSlideStateChanged(slideLayout: SlideLayout?, isOpen: Boolean)
        fun canSlide(slideLayout: SlideLayout?): Boolean
    }

    private var listener: OnStateChangeListener? = null
    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    var isOpen = false
        private set

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        this.listener = listener
    }

    /**
     * Returns 0 with fewer than two children, so nothing can open.
     */
    private fun menuWidth(): Int = if (childCount > 1) getChildAt(1).measuredWidth else 0

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            val menu = getChildAt(1)
            val width = right - left
            // x = width puts the menu just outside the visible area until scrollX grows.
            menu.layout(width, menu.top, width + menu.measuredWidth, menu.bottom)
        }
    }

    /** Opens or closes the menu, sliding when animate is true; the listener hears a change. */
    fun setOpen(open: Boolean, animate: Boolean) {
        val target = if (open) menuWidth() else 0
        // Stops any running slide so that the new target wins.
        scroller.forceFinished(true)
        if (animate) {
            scroller.startScroll(scrollX, 0, target - scrollX, 0)
            postInvalidateOnAnimation()
        } else {
            scrollTo(target, 0)
        }
        // The state flips and the listener hears it at once, before any animation ends, and only
        // on a real change.
        if (isOpen != open) {
            isOpen = open
            listener?.onSlideStateChanged(this, open)
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    private fun startDragIfMoved(ev: MotionEvent): Boolean {
        // A drag starts only after a horizontal move past the touch slop, in either direction; a
        // null listener allows it.
        if (!dragging && abs(ev.x - downX) > touchSlop && listener?.canSlide(this) != false) {
            dragging = true
            lastX = ev.x
            // Keeps a scrolling parent, such as a list, from taking the gesture.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return dragging
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> return startDragIfMoved(ev)
        }
        // Returns true once dragging, so the child under the finger gets a cancel and this layout
        // takes over.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (startDragIfMoved(ev)) {
                // Moving the finger left means lastX > ev.x, so scrollX grows. Example: with a 200
                // menu and scrollX 50, moving from 300 to 260 gives 90, clamped to 0..200.
                val x = (scrollX + (lastX - ev.x)).toInt().coerceIn(0, menuWidth())
                scrollTo(x, 0)
                lastX = ev.x
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Only strictly more than half opens: with a 200 menu, 101 opens and 100 snaps
                // shut.
                setOpen(scrollX > menuWidth() / 2, true)
                return true
            }
        }
        // Always consumes, so the layout keeps receiving the gesture after a down that no child
        // took.
        super.onTouchEvent(ev)
        return true
    }
}
