@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn

/**
 * Creates a scope from [context], adding a new [Job] when the context has none.
 */
internal fun CoroutineScope(context: CoroutineContext): CoroutineScope =
    ContextScope(if (context[Job] != null) context else context + Job())

/**
 * 创建使用 [SupervisorJob] 和 [Dispatchers.Main] 的 scope
 */
internal fun createMainScope(): CoroutineScope = ContextScope(SupervisorJob() + Dispatchers.Main)

/**
 * Cancels this scope with an optional cancellation [cause].
 *
 * @see [CoroutineScope.cancel]
 */
internal fun CoroutineScope.cancel(message: String, cause: Throwable? = null): Unit =
    cancel(CancellationException(message, cause))

/**
 * Cancels this scope with an optional cancellation [cause].
 */
public fun CoroutineScope.cancel(cause: CancellationException? = null) {
    val job = coroutineContext[Job]
    // A ContextScope built from a context without a Job ends up here and throws
    // IllegalStateException. CoroutineScope(context) above always adds a Job, so its scopes can be
    // cancelled.
    checkNotNull(job) { "Scope cannot be cancelled because it does not have a job: $this" }
    job.cancel(cause)
}

/**
 * Creates a [CoroutineScope] and calls the specified suspend block with this scope.
 * The provided scope inherits its [coroutineContext][CoroutineScope.coroutineContext] from the outer scope.
 **/
public suspend fun <R> coroutineScope(
    block: suspend CoroutineScope.() -> R
): R {
    // The block starts undispatched on the caller's thread. If it finishes without suspending, its
    // result is returned directly; otherwise the caller resumes once the block and its children
    // complete.
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopeCoroutine(uCont.context, uCont)
        coroutine.startUndispatchedOrReturn(coroutine, block)
    }
}

/**
 * Cancels the children of this scope's [Job]; the scope itself stays active. A context with no Job
 * has no children to cancel.
 */
public fun CoroutineScope.cancelChildren() {
    coroutineContext[Job]?.children?.forEach { it.cancel() }
}

/**
 * Returns `true` when the current [Job] is still active (has not completed and was not cancelled yet),
 * or when the scope has no [Job].
 *
 * See [Job.isActive] for details.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
public val CoroutineScope.isActive: Boolean
    get() {
        val job = coroutineContext[Job]
        return job?.isActive ?: true
    }

/**
 * Adds the specified coroutine context to the scope, overriding existing elements in the current
 * scope's context with the corresponding keys.
 * This is a shortcut for `plus(context)`.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
public operator fun CoroutineScope.plus(context: CoroutineContext): CoroutineScope =
    ContextScope(coroutineContext + context)
