/*
 * Splits a fixed dp gap among a grid's columns so that every cell gets the same total horizontal
 * inset. The first row also gets a top gap, and every row gets a bottom gap.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Equal gaps (in dp) around the cells of a grid of spanCount columns. */
class GridSpaceDecoration(context: Context?, spaceDp: Float, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    private val space = DensityUtils.dp2px(spaceDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views that are being removed report NO_POSITION and get no offsets.
        if (position < 0) return
        val column = position % spanCount
        // With space 30 and 3 columns, the left and right insets are 30/10, 20/20 and 10/30. Each
        // cell has 40 in total, and the gaps between cells are 30.
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        if (position < spanCount) outRect.top = space
        outRect.bottom = space
    }
}
