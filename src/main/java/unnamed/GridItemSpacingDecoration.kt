package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // getChildAdapterPosition modulo 3 selects one of three columns. Outer edges get 12dp and inner sides 6dp, so
        // neighbouring cells end up 12dp apart.
        when (parent.getChildAdapterPosition(view) % 3) {
            0 -> {
                outRect.left = DensityUtils.dpToPx(12F)
                outRect.right = DensityUtils.dpToPx(6F)
            }

            2 -> {
                outRect.left = DensityUtils.dpToPx(6F)
                outRect.right = DensityUtils.dpToPx(12F)
            }

            else -> {
                outRect.left = DensityUtils.dpToPx(6F)
                outRect.right = DensityUtils.dpToPx(6F)
            }
        }
    }
}
