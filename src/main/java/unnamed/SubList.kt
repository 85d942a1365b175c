/*
 * Gives a reusable read-only window onto a list: setRange moves the window, and get maps index i
 * to list[offset + i]; it is empty until setRange is called.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

internal class SubList<out E>(
    private val list: List<E>
) : AbstractList<E>(), RandomAccess {
    private var _size: Int = 0
    private var offset: Int = 0

    fun setRange(startIndex: Int, endIndex: Int) {
        checkRangeIndexes(startIndex, endIndex, list.size)
        offset = startIndex
        _size = endIndex - startIndex
    }

    override val size: Int get() = _size

    override fun get(index: Int): E {
        checkElementIndex(index, _size)
        return list[offset + index]
    }
}
