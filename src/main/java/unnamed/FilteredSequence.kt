/*
 * Lazily yields the elements whose predicate result equals sendWhen, so true keeps matches and
 * false keeps non-matches. Each iterator() call starts a fresh pass over the source.
 */
package unnamed

internal class FilteredSequence<T>(
    private val sequence: Sequence<T>,
    private val sendWhen: Boolean = true,
    private val predicate: (T) -> Boolean,
) : Sequence<T> {
    override fun iterator(): Iterator<T> = FilteredIterator()

    private inner class FilteredIterator : Iterator<T> {
        val iterator = sequence.iterator()

        var nextItem: T? = null

        // -1 for unknown, 0 for done, 1 for continue
        var nextState: Int = -1

        // Pulls source elements until one qualifies (state 1) or the source runs out (state 0).
        // Each element is tested once.
        fun findNextItem() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun hasNext(): Boolean {
            if (nextState == -1) findNextItem()
            return nextState == 1
        }

        override fun next(): T {
            if (nextState == -1) findNextItem()
            if (nextState == 0) throw NoSuchElementException()
            val value = nextItem
            nextItem = null
            // Reset to unknown so the next hasNext or next pulls again; nextItem is cleared so the
            // iterator holds no element.
            nextState = -1
            // T may itself be nullable, so a null nextItem can't mean "none"; nextState tracks
            // that, and the cast restores T.
            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }
}
