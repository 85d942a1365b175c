/*
 * Sets grid item margins for a RecyclerView: the outer edges get topAndBottomSpace or
 * startAndEndSpace. Inner gaps split itemSpace between the two neighbours so every gap adds up to
 * itemSpace. Row and column come from the adapter position and spanCount.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spanCount: Int,
    private val itemSpace: Int,
    private val topAndBottomSpace: Int = itemSpace,
    private val startAndEndSpace: Int = itemSpace
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        val column = pos % spanCount
        if (pos < spanCount) {
            outRect.top = topAndBottomSpace
        } else {
            outRect.top = itemSpace / 2
        }
        if (isLastRow(parent, pos)) {
            outRect.bottom = topAndBottomSpace
        } else {
            outRect.bottom = itemSpace / 2
        }
        if (pos % spanCount == 0) {
            outRect.left = startAndEndSpace
        } else {
            // With spanCount 3 and itemSpace 30, column 0 gives right 10 and column 1 gives left
            // 20, so that gap is 30. Column 1 gives right 20 and column 2 gives left 10, which is
            // 30 again.
            outRect.left = itemSpace - column * itemSpace / spanCount
        }
        if (pos % spanCount == spanCount - 1) {
            outRect.right = startAndEndSpace
        } else {
            outRect.right = (column + 1) * itemSpace / spanCount
        }
    }

    private fun isLastRow(parent: RecyclerView, pos: Int): Boolean {
        val lastRow = pos / spanCount
        // Index of the final row; with 7 items and spanCount 3 it is 6 / 3 = 2.
        val totalRow = ((parent.adapter?.itemCount ?: 0) - 1) / spanCount
        return totalRow == lastRow
    }
}
