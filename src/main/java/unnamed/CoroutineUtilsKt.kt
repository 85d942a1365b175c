package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Ensures that the job of the given context is still active.
 */
@OptIn(InternalCoroutinesApi::class)
public fun ensureContextActive(context: CoroutineContext) {
    val job: Job? = context[Job]
    // With no Job there is nothing to check. An inactive job throws its CancellationException.
    if (job != null && !job.isActive) throw job.getCancellationException()
}

/**
 * Checks that the coroutine is still active, then yields the thread to other coroutines.
 */
public suspend fun yieldCooperatively() {
    // A cancelled coroutine throws here instead of yielding.
    ensureContextActive(coroutineContext)
    kotlinx.coroutines.yield()
}
