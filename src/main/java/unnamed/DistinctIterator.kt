/*
 * Lazily yields the source elements whose key from keySelector has not been seen before, keeping
 * the first element for each key; every key stays in a HashSet for the life of the iterator.
 */
package unnamed

import java.util.HashSet

internal class DistinctIterator<T, K>(
    private val source: Iterator<T>,
    private val keySelector: Function1<T, K>
) : AbstractIterator<T>() {
    private val seenKeys = HashSet<K>()


    override fun computeNext() {
        while (source.hasNext()) {
            val next = source.next()
            val key = keySelector(next)
            if (seenKeys.add(key)) {
                setNext(next)
                return
            }
        }
        done()
    }
}
