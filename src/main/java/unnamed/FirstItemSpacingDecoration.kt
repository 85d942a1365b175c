package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FirstItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only where getChildAdapterPosition returns 0 does the item get a 12dp left inset; all others keep zero
        // offsets.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = DensityUtils.dpToPx(12F)
        }
    }
}
