package unnamed

import kotlin.coroutines.Continuation

/**
 * Private; other files read it through UNDEFINED_VALUE.
 */
private val UNDEFINED: Symbol = Symbol("UNDEFINED")

val UNDEFINED_VALUE: Symbol
    get() = UNDEFINED

@JvmField
val REUSABLE_CLAIMED: Symbol = Symbol("REUSABLE_CLAIMED")

/**
 * Runs [onCompletion] on this thread's unconfined event loop, or queues this continuation with
 * [state] and [mode] when such a loop is already active. Returns true only when it was queued.
 */
inline fun DispatchedContinuation<*>.tryResumeUnconfined(
    state: Any?,
    mode: Int,
    doYield: Boolean = false,
    onCompletion: () -> Unit
): Boolean {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // Yielding makes no sense when nothing else is queued
    if (doYield && eventLoop.isUnconfinedQueueEmpty) return false
    // With a loop already active on this thread, queue instead of nesting another loop.
    return if (eventLoop.isUnconfinedLoopActive) {
        this.state = state
        this.resumeMode = mode
        eventLoop.dispatchUnconfined(this)
        true
    } else {
        // Raising the use count marks the loop active, so resumes inside onCompletion are queued
        // rather than run nested.
        eventLoop.incrementUseCount(true)
        try {
            onCompletion()
            // Drain the events queued meanwhile
            while (eventLoop.processUnconfinedEvent()) {
            }
        } catch (e: Throwable) {
            // Any throwable from onCompletion or the drained events goes here; finally still
            // lowers the use count.
            handleFatalException(e, null)
        } finally {
            eventLoop.decrementUseCount(true)
        }
        false
    }
}

@InternalApi
fun <T> Continuation<T>.resumeCancellableWith(result: Result<T>) {
    if (this is DispatchedContinuation) {
        val state = toState(result)
        // Both paths set resume mode 1.
        if (dispatcher.isDispatchNeeded(context)) {
            this.state = state
            resumeMode = 1
            dispatcher.dispatch(context, this)
        } else {
            tryResumeUnconfined(state, 1) {
                val job = context[Job]
                if (job != null && !job.isActive) {
                    // The job was cancelled meanwhile, so resume with its cancellation instead
                    resumeWith(Result.failure(job.getCancellationException()))
                } else {
                    val ctx = context
                    // The thread context is installed only around the resume and restored even if
                    // it throws.
                    val oldValue = updateThreadContext(ctx, countOrElement)
                    try {
                        continuation.resumeWith(result)
                    } finally {
                        restoreThreadContext(ctx, oldValue)
                    }
                }
            }
        }
    } else {
        // Other continuations are resumed directly, with no cancellation check.
        resumeWith(result)
    }
}

/**
 * Runs this continuation on the current unconfined event loop, unless nothing is queued to yield to.
 */
internal fun DispatchedContinuation<Unit>.tryResumeUnit(): Boolean =
    tryResumeUnconfined(Unit, 1, doYield = true) { run() }
