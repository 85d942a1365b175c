/*
 * Cancellation signal for a scoped flow's child that skips capturing a stack trace.
 */
package unnamed

import java.util.concurrent.CancellationException

class ChildCancelledException : CancellationException("Child of the scoped flow was cancelled") {
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
