package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * @param dividerHeight 分割线的高度(默认的水平和竖直方向的)
 * @param headCount 如果要加上head的话 head的个数
 * @param needPaddingTop 是否需要设置顶部的分割线
 */
open class StaggeredGridDividerDecoration(@JvmField val dividerHeight: Int,
                                          @JvmField val headCount: Int = 0,
                                          @JvmField val needPaddingTop: Boolean = false) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Positions below spanCount form the first row and get an extra top divider. Without a
        // StaggeredGridLayoutManager spanCount is 0 and none do.
        val position = parent.getChildAdapterPosition(view)
        if (needPaddingTop) {
            //看看是不是第一行 如果是第一行要再加一个分割线
            val layoutManager = parent.layoutManager as? StaggeredGridLayoutManager
            val spanCount = layoutManager?.spanCount ?: 0
            if (position < spanCount) {
                //说明是第一行
                outRect.top = dividerHeight
            }
        }

        // The first headCount positions get no side or bottom offsets.
        if (position >= headCount) {
            val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            var span: Int? = null
            if (params != null) {
                span = params.spanIndex
            }
            outRect.bottom = dividerHeight
            // When spanIndex is 0 the outer side gets a full divider and the inner side half. Otherwise
            // this is mirrored. With dividerHeight 10 two adjacent items leave 5 + 5 = 10 between
            // them.
            if (span != null && span == 0) {
                //左边
                outRect.left = dividerHeight
                outRect.right = dividerHeight / 2
            } else {
                //右边
                outRect.right = dividerHeight
                outRect.left = dividerHeight / 2
            }
        }
    }
}
