/*
 * Walks the array front to back; reading past the end restores the index and throws
 * NoSuchElementException instead of an array exception.
 */
package unnamed

import java.util.NoSuchElementException

class ArrayIterator<out T>(val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
