/*
 * Base continuation that lazily wraps itself with the context's ContinuationInterceptor, caches
 * the wrapper, and hands it back to the interceptor on release.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.CompletedContinuation

@SinceKotlin("1.3")
internal abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?,
) : BaseContinuationImpl(completion) {
    /**
     * The context comes from completion, so a null completion leaves _context null and reading
     * context then throws.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var _intercepted: Continuation<Any?>? = null // caching

    /**
     * The first call caches the interceptor's wrapper, or this when no interceptor exists; later
     * calls reuse the cache.
     */
    public fun intercepted(): Continuation<Any?> {
        var intercepted = _intercepted
        if (intercepted == null) {
            _intercepted = context[ContinuationInterceptor]?.interceptContinuation(this) ?: this
            intercepted = _intercepted
        }
        return intercepted!!
    }

    /**
     * Nothing is released when the cache is this itself; afterwards the CompletedContinuation
     * marker stays cached, so intercepted() no longer asks the interceptor.
     */
    protected override fun releaseIntercepted() {
        _intercepted?.let {
            if (it !== this) {
                context[ContinuationInterceptor]!!.releaseInterceptedContinuation(it)
            }
        }
        _intercepted = CompletedContinuation
    }
}
