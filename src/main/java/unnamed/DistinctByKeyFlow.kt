package unnamed

import kotlin.sequences.Sequence as ue5

class DistinctByKeyFlow<T, K>(
    private val source: ue5<T>,
    private val keySelector: (T) -> K
) : ue5<T> {

    /**
     * Each call wraps a fresh source iterator in a new DistinctIterator.
     */
    override fun iterator(): Iterator<T> {
        return DistinctIterator(source.iterator(), keySelector)
    }
}
