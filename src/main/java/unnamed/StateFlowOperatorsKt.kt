/*
 * Declares conflate, distinctUntilChanged and flowOn on StateFlow, imported here as LangData. Each
 * one is deprecated at ERROR level, so a call does not compile, and the IDE offers to replace it
 * with the receiver itself. These extensions shadow the general Flow operators when the receiver
 * is statically a StateFlow.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow as LangData

@Suppress("UNUSED_PARAMETER")
@Deprecated(
    message = "Applying conflate operator to StateFlow has no effect. See StateFlow documentation on Operator Fusion.",
    replaceWith = ReplaceWith("this"),
    level = DeprecationLevel.ERROR
)
public fun <T> LangData<T>.conflate(): Flow<T> = noImpl()

@Suppress("UNUSED_PARAMETER")
@Deprecated(
    message = "Applying distinctUntilChanged operator to StateFlow has no effect. See StateFlow documentation on Operator Fusion.",
    replaceWith = ReplaceWith("this"),
    level = DeprecationLevel.ERROR
)
public fun <T> LangData<T>.distinctUntilChanged(): Flow<T> = noImpl()

@Suppress("UNUSED_PARAMETER")
@Deprecated(
    message = "Applying flowOn operator to StateFlow has no effect. See StateFlow documentation on Operator Fusion.",
    replaceWith = ReplaceWith("this"),
    level = DeprecationLevel.ERROR
)
/**
 * The context parameter is never read, which is why the unused-parameter warning is suppressed.
 */
public fun <T> LangData<T>.flowOn(context: CoroutineContext): Flow<T> = noImpl()

/** The body of an operator that no compiled call reaches (each is an ERROR-level deprecation). */
private fun noImpl(): Nothing = throw UnsupportedOperationException("Not implemented, should not be called")
