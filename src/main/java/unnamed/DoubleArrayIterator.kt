/*
 * Iterates a DoubleArray in order and turns an out-of-range read into NoSuchElementException.
 */
package unnamed

import java.util.NoSuchElementException

internal class DoubleArrayIterator(val array: DoubleArray) : DoubleIterator() {
    private var index = 0

    public override fun hasNext(): Boolean = index < array.size

    public override fun nextDouble(): Double {
        try { 
            return array[index++] 
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the post-increment so that index stays at the array size after a failed read.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
