/*
 * Lets a subclass choose a view type from a single item. The list overload looks the item up by
 * position and passes null when the position is out of range.
 */
package unnamed

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate

/**
 * A BRVAH multi-type delegate that picks an item's view type from the item alone; layouts are
 * registered with addItemType(type, layout).
 */
abstract class MultiTypeResolver<T> : BaseMultiTypeDelegate<T>() {

    abstract fun getItemType(data: T?): Int

    override fun getItemType(data: List<T>, position: Int): Int = getItemType(data.getOrNull(position))
}
