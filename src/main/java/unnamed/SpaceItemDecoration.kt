/*
 * getItemOffsets sets each item's offsets on every layout pass from its adapter position and the
 * adapter's item count.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list, in px: space between neighbouring items, edge before the first
 * and after the last item, top above every item.
 */
class SpaceItemDecoration @JvmOverloads constructor(
    private val space: Int,
    private val edge: Int,
    private val top: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With one item, position 0 is both first and last, so edge goes on both sides; every
        // other item gets space on its left only.
        outRect.left = if (position == 0) edge else space
        outRect.right = if (position == count - 1) edge else 0
        outRect.top = top
    }
}
