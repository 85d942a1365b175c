/*
 * Remembers the one row last reported open through onSlideStateChanged; canSlide and bind read it
 * and close that row when a different row asks to slide.
 */
package unnamed

import com.bravovel.freshstore.cview.SlideLayout

/**
 * Keeps at most one row of a list slid open: while one is open, a drag on another row closes the
 * open one instead of sliding.
 */
class SlideStateHolder {

    private var openLayout: SlideLayout? = null

    fun onSlideStateChanged(slideLayout: SlideLayout?, isOpen: Boolean) {
        if (isOpen) {
            openLayout = slideLayout
        } else if (openLayout === slideLayout) {
            openLayout = null
        }
    }

    /** True when slideLayout may slide; false after closing another open row. */
    fun canSlide(slideLayout: SlideLayout?): Boolean {
        val open = openLayout
        if (open != null && open !== slideLayout) {
            open.setOpen(false, true)
            return false
        }
        return true
    }

    /** Called when a row is bound: same answer as canSlide. */
    fun bind(slideLayout: SlideLayout?): Boolean = canSlide(slideLayout)
}
