/*
 * Runs as a coroutine (BaseCoroutine) and also acts as a Channel by forwarding channel operations
 * to a wrapped delegate. The cancel-style entry points route through c0, which converts the cause,
 * passes it to delegate.e and then to this coroutine's a0. When no cause is given, a
 * JobCancellationException naming this object is built first.
 */
package unnamed

import java.util.concurrent.CancellationException

internal open class ForwardingChannel<E>(
    parentContext: CoroutineContext,
    protected val delegate: Channel<E>,
    active: Boolean
) : BaseCoroutine<Unit>(parentContext, active), Channel<E> {

    @Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
    final override fun c(cause: Throwable?): Boolean {
        val exception = JobCancellationException(nameOf(this), null, this)
        c0(exception)
        return true
    }

    override fun c0(cause: Throwable) {
        val cause = cause.toCancellationException()
        delegate.e(cause)
        a0(cause)
    }

    override fun cancel() {
        val exception = JobCancellationException(nameOf(this), null, this)
        c0(exception)
    }

    final override fun e(cause: CancellationException?) {
        val causeException = cause ?: JobCancellationException(nameOf(this), null, this)
        c0(causeException)
    }

    /**
     * The delegate must be an AbstractSendChannel, otherwise the cast throws ClassCastException.
     */
    suspend fun sendElement(element: E) {
        (delegate as AbstractSendChannel<E>).L(element)
    }

    /**
     * These overrides pass calls and results through to the delegate unchanged.
     */
    override fun C(cause: Throwable?): Boolean = delegate.C(cause)
    override fun f(handler: (Throwable?) -> Unit) = delegate.f(handler)
    override fun l(): Boolean = delegate.l()
    override fun isEmpty(): Boolean = delegate.isEmpty()
    override suspend fun N(): E? = delegate.N()
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Deprecated in favor of receiveOrClosed and receiveOrNull extension",
        replaceWith = ReplaceWith("receiveOrNull", "kotlinx.coroutines.channels.receiveOrNull")
    )
    override suspend fun o(): E? = delegate.o()
    override suspend fun O(): ChannelResult<E> = delegate.O()
    override fun offer(element: E): Boolean = delegate.offer(element)
    override fun poll(): E? = delegate.poll()
    override suspend fun w(element: E) = delegate.w(element)
    override fun R(): Boolean = delegate.R()


    override fun r(): SelectClause1<E> = delegate.r()

    /**
     * Returns this wrapper, not the delegate, so callers keep going through the forwarding and
     * cancellation logic.
     */
    val channel: Channel<E>
        get() = this

    override fun iterator(): ChannelIterator<E> = delegate.iterator()

    override fun I(): SelectClause1<ChannelResult<E>> = delegate.I()
    override fun u(): SelectClause1<E> = delegate.u()
    override fun y(): Boolean = delegate.y()
    override fun z(): SelectClause2<E, SendChannel<E>> = delegate.z()
}
