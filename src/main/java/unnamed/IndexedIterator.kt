/*
 * Wraps an iterator so each element comes with its zero-based position; checkIndexOverflow fails
 * once the count passes Int.MAX_VALUE.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

class IndexedIterator<out T>(private val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {
	private var index = 0
	override fun hasNext(): Boolean = iterator.hasNext()
	override fun next(): IndexedValue<T> = IndexedValue(checkIndexOverflow(index++), iterator.next())
}
