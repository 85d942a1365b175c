/*
 * Sets per-item offsets in a RecyclerView: the item at adapter position 0 gets no offsets, and
 * each other item gets half the spacing on its left and right and the full spacing below.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * grid布局间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public Context context;
    public int spacing;
    public int spanCount;

    public SpacingItemDecoration(Context context, float marginValue, int sapnSize) {
        this.context = context;
        // The dp value is converted to pixels once, and odd pixel values lose a pixel when halved,
        // so 15 gives 7 on each side.
        this.spacing = DensityUtils.dp2px(marginValue);
        this.spanCount = sapnSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(spacing / 2, 0, spacing / 2, spacing);
        }
    }
}
