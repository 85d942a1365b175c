package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Returns this flow if it already is a [ChannelFlow], otherwise wraps it into one.
 */
internal fun <T> Flow<T>.asChannelFlow(): ChannelFlow<T> = this as? ChannelFlow<T> ?: ChannelFlowOperatorImpl(this)

/**
 * Invokes [block] with [value] without dispatching, with the thread context of [newContext]
 * set up for the duration of the call and restored afterwards.
 */
suspend fun <T, V> withContextUndispatched(
    newContext: CoroutineContext,
    countOrElement: Any = threadContextElements(newContext),
    block: suspend (V) -> T,
    value: V
): T = suspendCoroutineUninterceptedOrReturn { uCont ->
    val oldValue = updateThreadContext(newContext, countOrElement)
    // The finally block restores the previous thread context even when block throws or suspends.
    try {
        // Returns the result directly when block finishes without suspending. Otherwise the
        // wrapping continuation later resumes the caller.
        block.startCoroutineUninterceptedOrReturn(value, Continuation(newContext) {
            uCont.resumeWith(it)
        })
    } finally {
        restoreThreadContext(newContext, oldValue)
    }
}

/**
 * Returns this collector as is when it is a sending or no-op collector,
 * otherwise wraps it so that values are emitted in [emitContext].
 */
@Suppress("UNCHECKED_CAST")
fun <T> FlowCollector<in T>.createSafeFlow(emitContext: CoroutineContext): FlowCollector<T> {
    // Sending and no-op collectors are returned unwrapped. Every other collector emits in
    // emitContext.
    return when (this) {
        is SendingCollector<*>, is NoOpCollector -> this as FlowCollector<T>
        else -> UndispatchedContextCollector(this, emitContext)
    }
}
