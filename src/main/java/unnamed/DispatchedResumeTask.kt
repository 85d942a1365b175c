/*
 * Wraps a suspended cancellable continuation as a Runnable that resumes it with Unit, without
 * dispatching again through the given dispatcher.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher

class DispatchedResumeTask(
    private val dispatcher: CoroutineDispatcher,
    private val continuation: CancellableContinuation<Unit>
) : Runnable {
    override fun run() = with(continuation) { dispatcher.resumeUndispatched(Unit) }
}
