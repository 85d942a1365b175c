/*
 * Hands out increasing Long numbers atomically across threads; the first call returns 2, since
 * number starts at 1.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLongFieldUpdater

internal class SequenceGenerator {
    @Volatile
    private var number = 1L
    fun nextNumber() = NUMBER_UPDATER.incrementAndGet(this)

    companion object {
        @JvmField
        val NUMBER_UPDATER = AtomicLongFieldUpdater.newUpdater(SequenceGenerator::class.java, "number")
    }
}
