/*
 * A segment of ce5.n() slots held in the atomic array e. Other code reads, writes, swaps or
 * compare-and-sets each slot by index, and s stores ce5.k() and then calls the inherited q().
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

internal class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : Segment<SemaphoreSegment>(id, prev, pointers) {
    override val maxSlots: Int get() = ce5.n()
    @JvmField
    val e = AtomicReferenceArray<Any?>(ce5.n())
    // Cleans the given slot, then calls q() on this segment.
    fun s(index: Int) {
        e.set(index, ce5.k())
        q()
    }
    // CAS the specified slot state
    fun t(index: Int, expected: Any?, value: Any?) = e.compareAndSet(index, expected, value)

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"

    fun u(index: Int): Any? = e.get(index)

    /**
     * This returns the slot's previous value.
     */
    fun v(index: Int, value: Any?): Any? = e.getAndSet(index, value)

    fun w(index: Int, value: Any?) {
        e.set(index, value)
    }
}
