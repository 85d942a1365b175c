/*
 * Applies the same fixed pixel insets to every item, whatever its position.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the same spacing on each side, in pixels: left, top, right and bottom (right
 * defaults to left and bottom to top).
 */
class RectSpacingDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int = left,
    private val bottom: Int = top
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring offsets add up: with top 8 and bottom 8, two stacked items end up 16 px
        // apart.
        outRect.set(left, top, right, bottom)
    }
}
