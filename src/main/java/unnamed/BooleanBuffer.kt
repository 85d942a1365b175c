/*
 * Collects booleans one at a time and copies them out through the primitive-buffer base class.
 */
package unnamed

internal class BooleanBuffer(size: Int) : PrimitiveBuffer<BooleanArray>(size) {
    private val values = BooleanArray(size)

    fun add(value: Boolean) {
        // The position is advanced before the write, so each call fills the next slot.
        val index = position()
        setPosition(index + 1)
        values[index] = value
    }

    override fun size(array: BooleanArray): Int = array.size
    fun toArray(): BooleanArray = copyValues(values, BooleanArray(capacity()))
}
