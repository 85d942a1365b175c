/*
 * Single Job context element that is permanently active: it reports active, never cancelled or
 * completed, ignores cancel requests, and start returns false. Child attachment and completion
 * registration return NonDisposableHandle without storing the handler, so handlers never run.
 * Joining throws UnsupportedOperationException, and asking for a cancellation exception throws
 * IllegalStateException through error().
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement

object NonCancellableJob : AbstractCoroutineContextElement(Job), Job {
    @InternalApi
    override val children: Sequence<Job>
        get() = emptySequence()

    @InternalApi
    override suspend fun join() = throw UnsupportedOperationException("This job is always active")

    @InternalApi
    override fun getCancellationException(): CancellationException = error("This job is always active")

    override val onJoin: SelectClause0
        get() = throw UnsupportedOperationException("This job is always active")

    @InternalApi
    override fun attachChild(child: ChildJob): ChildHandle =
        NonDisposableHandle

    @InternalApi
    override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: (Throwable?) -> Unit): DisposableHandle =
        NonDisposableHandle

    @InternalApi
    override fun invokeOnCompletion(handler: (Throwable?) -> Unit): DisposableHandle = NonDisposableHandle

    @InternalApi
    override fun cancel(cause: CancellationException?) { /* do nothing */
    }

    @Deprecated(
        message = "Since 1.2.0, binary compatibility with versions <= 1.1.x",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * The hidden legacy overload always returns false and changes nothing.
     */
    override fun cancel(cause: Throwable?) = false

    @InternalApi
    override val isActive: Boolean get() = true
    @InternalApi
    override val isCancelled: Boolean get() = false
    @InternalApi
    override val isCompleted: Boolean get() = false

    @InternalApi
    override fun start() = false

    override fun toString(): String = "NonCancellable"
}
