package unnamed

/** An iterator over a progression of values of type `Char`. */
class CharProgressionIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    /**
     * Last must be reachable from first by whole steps; on reaching it, it is returned once, then
     * further calls throw.
     */
    private val finalElement = last.code
    private var hasNext = if (step > 0) first.compareTo(last) <= 0 else first.compareTo(last) >= 0
    private var next = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean {
        return hasNext
    }

    /**
     * Returns next element in the iteration.
     */
    override fun nextChar(): Char {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        } else {
            next = value + step
        }
        return value.toChar()
    }
}
