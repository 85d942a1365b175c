/*
 * Supports grids that mix header and content rows: every row carries a view type, and FullSpanUtil
 * stretches one view type across all columns, either by wrapping a GridLayoutManager's span lookup
 * or by marking a staggered grid item full span. Call onAttachedToRecyclerView after the layout
 * manager is set, and onViewAttachedToWindow from the adapter's matching callback.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** A row of a sectioned list: its view type and the data it shows. */
interface ItemModel<T> {
    val viewType: Int

    fun getData(): T
}

/** A header or content row of a sectioned list (BaseItemAdapter's viewTypeB / viewTypeA). */
class SectionItem<T>(override val viewType: Int, private val data: T) : ItemModel<T> {
    override fun getData(): T = data
}

/** A tap on a row: the row's view, its data and its position. */
interface ItemClickListener<T> {
    fun onClick(v: View, data: T, pos: Int)
}

/** Makes the rows of one view type (the section headers) span the whole width of a grid. */
object FullSpanUtil {
    @JvmStatic
    fun onAttachedToRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, fullSpanType: Int) {
        // Any other layout manager is left unchanged.
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        // The previous lookup is kept so other rows keep their sizes; with 3 columns a header
        // takes 3 spans and content defers to the old lookup, 1 by default.
        val spans = manager.spanSizeLookup
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == fullSpanType) manager.spanCount else spans.getSpanSize(position)
        }
    }

    @JvmStatic
    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder, adapter: RecyclerView.Adapter<*>, fullSpanType: Int) {
        val params = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        val position = holder.layoutPosition
        // The bounds check skips a holder whose position is -1 or past the end of the data.
        if (position >= 0 && position < adapter.itemCount && adapter.getItemViewType(position) == fullSpanType) params.isFullSpan = true
    }
}
