/*
 * Walks a byte array in order without boxing, throwing NoSuchElementException past the end.
 */
package unnamed

import java.util.NoSuchElementException

internal class ByteArrayIterator(private val array: ByteArray) : ByteIterator() {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun nextByte(): Byte =
        try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so a failed call leaves index at array.size.
            index--
            throw NoSuchElementException(e.message)
        }
}
