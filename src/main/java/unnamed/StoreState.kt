/*
 * A coroutine context element that supplies an initial state and is told the old state on change.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface StoreState<S> : CoroutineContext.Element {

    fun onStateChanged(context: CoroutineContext, oldState: S)

    fun initialState(context: CoroutineContext): S
}
