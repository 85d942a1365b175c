/*
 * Starts the suspend block with a BlockingContinuation, then waits through its await call.
 */
package unnamed

import kotlin.coroutines.startCoroutine

@SinceKotlin("1.3")
@Throws(InterruptedException::class)
internal fun runSuspend(block: suspend () -> Unit) {
    val continuation = BlockingContinuation()
    block.startCoroutine(continuation)
    continuation.await()
}
