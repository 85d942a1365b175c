/*
 * Reverse-order views of lists plus index conversions between a list and its reversed view. The
 * extension functions wrap the receiver in ListWrapper or MutableListWrapper. reverseIndex maps
 * element indices and reversePosition maps insertion positions, and both throw
 * IndexOutOfBoundsException when out of range. getReversedIndex and getReversedPosition are the
 * same conversions called with the list as an argument.
 */
package unnamed

/**
 * Wraps the given [List] into a sub type of [List] that returns items in this list in reverse order.
 *
 * Note that the returned list will be a view of the original list, so changes made to the underlying list (if it is mutable) will be immediately reflected in the order of elements in this wrapper, and vice versa.
 */
fun <T> List<T>.asReversed(): List<T> {
    return ListWrapper<T>(this)
}

/**
 * Wraps the given [List] into a sub type of [List] that returns items in this list in reverse order.
 *
 * Note that the returned list will be a view of the original list, so changes made to the underlying list (if it is mutable) will be immediately reflected in the order of elements in this wrapper, and vice versa.
 */
fun <T> List<T>.asReversedMutable(): List<T> {
    return MutableListWrapper<T>(this)
}

/**
 * Returns an index of an item in the list opposite to the item with the given [index] in the reversed list.
 * @see asReversed
 */
fun List<*>.reverseIndex(index: Int): Int {
    val intRange = indices
    // Only indices from 0 to lastIndex are accepted, so an empty list rejects every index.
    if (index !in intRange)
        throw IndexOutOfBoundsException("Element index $index must be in range [${indices}].")
    // Mirrors around the last index. With size 5, index 1 maps to 3 and index 4 maps to 0.
    return lastIndex - index
}

/**
 * Returns a position in the list opposite to the position with the given [position] in the reversed list.
 * @see asReversed
 */
fun List<*>.reversePosition(position: Int): Int {
    // Positions are gaps between elements, so size itself is allowed. An empty list accepts only
    // 0.
    val intRange = 0..size
    if (position !in intRange)
        throw IndexOutOfBoundsException("Position index $position must be in range [${0..size}].")
    // With size 5, position 0 maps to 5, position 2 to 3, and position 5 to 0.
    return size - position
}

/**
 * Returns an index of an item in the list opposite to the item with the given [index] in the reversed list.
 * @see asReversed
 */
fun getReversedIndex(list: List<*>, index: Int) = list.reverseIndex(index)

/**
 * Returns a position in the list opposite to the position with the given [position] in the reversed list.
 * @see asReversed
 */
fun getReversedPosition(list: List<*>, position: Int) = list.reversePosition(position)
