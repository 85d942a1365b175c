package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation

/**
 * Completion state of a cancelled continuation.
 * Without an explicit [cause], a [CancellationException] is used.
 * [markResumed] succeeds only the first time it is called.
 */
internal class CancelledContinuation(
    continuation: Continuation<*>,
    cause: Throwable?,
    handled: Boolean
) : AbstractCancellable(
    cause ?: CancellationException("Continuation $continuation was cancelled normally"),
    handled
) {
    companion object {
        @JvmField
        val resumedUpdater: AtomicIntegerFieldUpdater<CancelledContinuation> =
            AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation::class.java, "_resumed")
    }

    /**
     * The name must equal the string given to the updater, and the field must stay a volatile Int,
     * or newUpdater fails.
     */
    @Volatile
    @Suppress("unused")
    private var _resumed = 0

    /**
     * The compare-and-set from 0 to 1 means only the first caller gets true; every later call
     * returns false.
     */
    fun markResumed(): Boolean = resumedUpdater.compareAndSet(this, 0, 1)
}
