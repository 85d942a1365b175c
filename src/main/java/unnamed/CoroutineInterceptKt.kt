/*
 * Hands the given continuation to ContinuationHooks.onCreated and returns that call's result.
 */
package unnamed

import kotlin.coroutines.Continuation

fun <T> intercepted(completion: Continuation<T>): Continuation<T> =
    ContinuationHooks.onCreated(completion)
