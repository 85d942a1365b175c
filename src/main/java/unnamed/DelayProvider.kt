package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [DelayProvider] schedules the resumption of a coroutine after a given delay.
 */
interface DelayProvider {

    fun scheduleResume(timeMillis: Long, continuation: CancellableContinuation<Unit>)

    fun invokeOnTimeout(timeMillis: Long, block: Runnable): DisposableHandle = DefaultDelay.invokeOnTimeout(timeMillis, block)

    /**
     * A zero or negative time returns at once without suspending, so scheduleResume only ever gets
     * a positive delay.
     */
    suspend fun delay(timeMillis: Long) {
        if (timeMillis <= 0) return // don't delay
        return suspendCancellableCoroutine { scheduleResume(timeMillis, it) }
    }
}
