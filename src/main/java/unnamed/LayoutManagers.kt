/*
 * Factories for the RecyclerView layout managers, so a list picks its direction or span count in
 * one call. None of them reverses its layout.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** The layout managers the app's lists use. */
object LayoutManagers {
    /**
     * The false argument keeps items in order from the top down rather than reversed.
     */
    fun createVerticalListLayoutManager(context: Context?) = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    /** The same as createVerticalListLayoutManager. */
    fun vertical(context: Context?) = createVerticalListLayoutManager(context)

    fun createHorizontalListLayoutManager(context: Context?) = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * spanCount must be at least 1, since GridLayoutManager rejects a smaller count.
     */
    fun createGridLayoutManager(context: Context?, spanCount: Int) = GridLayoutManager(context, spanCount)

    /**
     * Items fill spanCount rows and the list scrolls sideways.
     */
    fun createHorizontalGridLayoutManager(context: Context?, spanCount: Int) = GridLayoutManager(context, spanCount, GridLayoutManager.HORIZONTAL, false)

    /** Two columns of product cards of uneven height. */
    fun createStaggeredGridLayoutManager() = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
}
