/*
 * Walks a FloatArray from index 0 upward, and throws NoSuchElementException once the end is
 * passed.
 */
package unnamed

class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so the index stays at array.size after a failed read.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
