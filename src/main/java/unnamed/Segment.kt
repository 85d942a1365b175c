package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Shift that puts the pointer count above the 16-bit cleaned-slot count.
 */
private const val POINTERS_SHIFT = 16

internal abstract class Segment<S : Segment<S>>(
        @JvmField val id: Long,
        prev: S?,
        pointers: Int
) : Node<S>(prev) {

    /**
     * High 16 bits hold the number of pointers to this segment,
     * low 16 bits hold the number of cleaned slots.
     */
    @Volatile
    private var cleanedAndPointers: Int = pointers shl POINTERS_SHIFT

    override val isRemoved: Boolean
        get()= cleanedAndPointers == maxSlots && !isTail()

    /**
     * Drops one pointer; returns true if the segment has then become removable.
     */
    fun release(): Boolean {
        // Subtracting 1 shl 16 lowers the pointer count. Example: maxSlots 32, one pointer, 32
        // cleaned gives 65536 + 32; after release it is 32, so the segment becomes removable.
        return cleanedAndPointersUpdater.addAndGet(this, -1 shl POINTERS_SHIFT) == maxSlots && !isTail()
    }

    fun getId()= id

    /**
     * Counts one more cleaned slot and removes the segment once all slots are cleaned and it is not the tail.
     */
    fun acquire() {
        // The word equals maxSlots only when no pointers remain and every slot is cleaned.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == maxSlots && !isTail()) remove()
    }

    /**
     * Adds a pointer to this segment unless it is already removable.
     */
    fun tryAcquire(): Boolean {
        // Retries the compare-and-set whenever another thread changed the word since it was read.
        while (true) {
            val cur = cleanedAndPointers
            if (cur == maxSlots && !isTail()) return false
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, cur + (1 shl POINTERS_SHIFT)))
                return true
        }
    }


    /** Number of slots; once that many are cleaned the segment can be removed. */
    abstract val maxSlots: Int

    internal companion object {
        @JvmField
        val cleanedAndPointersUpdater =
                AtomicIntegerFieldUpdater.newUpdater(Segment::class.java, "cleanedAndPointers")
    }
}
