package unnamed

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

/** The layout managers the app's lists use. */
object LayoutManagers {
    fun createVerticalListLayoutManager(context: Context?) = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    fun createHorizontalListLayoutManager(context: Context?) = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    fun createGridLayoutManager(context: Context?, spanCount: Int) = GridLayoutManager(context, spanCount)
}
