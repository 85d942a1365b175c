/*
 * Collects Ints into a fixed-capacity buffer and copies them out through the base class's
 * buildArray.
 */
package unnamed

internal class IntArrayBuilder(initialCapacity: Int) : PrimitiveArrayBuilder<IntArray>(initialCapacity) {
    private val buffer = IntArray(initialCapacity)

    fun add(element: Int) {
        // The buffer never grows, so adding more than initialCapacity elements throws
        // ArrayIndexOutOfBoundsException.
        buffer[position++] = element
    }

    override fun IntArray.arraySize(): Int = size

    fun toArray(): IntArray {
        return buildArray(buffer, IntArray(size()))
    }
}
