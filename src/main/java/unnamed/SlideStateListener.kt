/*
 * Passes SlideLayout state changes to a SlideStateHolder, and answers canSlide by binding the view
 * to the holder and returning that result.
 */
package unnamed

import com.bravovel.freshstore.cview.SlideLayout

/**
 * 滑动状态监听适配
 */
internal class SlideStateListener(private val holder: SlideStateHolder) : SlideLayout.OnStateChangeListener {

    override fun onSlideStateChanged(state: SlideLayout?, isOpen: Boolean) {
        holder.onSlideStateChanged(state, isOpen)
    }

    override fun canSlide(view: SlideLayout?): Boolean {
        return holder.bind(view)
    }
}
