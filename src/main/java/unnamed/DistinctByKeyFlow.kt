/*
 * Lazily wraps a sequence, and each iteration starts a new DistinctIterator over the source with
 * the key selector.
 */
package unnamed

import kotlin.sequences.Sequence

class DistinctByKeyFlow<T, K>(
    private val source: Sequence<T>,
    private val keySelector: (T) -> K
) : Sequence<T> {

    override fun iterator(): Iterator<T> {
        return DistinctIterator(source.iterator(), keySelector)
    }
}
