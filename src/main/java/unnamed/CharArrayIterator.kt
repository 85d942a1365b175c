/*
 * Reads the array from index 0 up and ends at its size. An empty array has no elements.
 */
package unnamed

/**
 * Iterates over the elements of a char array in index order, as this package's [CharIterator].
 */
internal class CharArrayIterator(private val array: CharArray) : CharIterator() {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun nextChar(): Char {
        // Reading past the end throws, with the failing index as the message.
        if (index >= array.size) throw NoSuchElementException(index.toString())
        return array[index++]
    }
}
