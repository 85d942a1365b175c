/*
 * Saves and restores thread-bound values of StoreState elements in a coroutine context.
 * threadContextCount folds the context into 0, the single StoreState, or a count.
 * prepareThreadContext turns that into ZERO_MARKER, one element's initial state, or a ThreadState
 * filled by UpdateThreadState. updateThreadContext takes that saved value and restores it.
 */
package unnamed

@JvmField
val ZERO_MARKER: Symbol = Symbol("ZERO")

@JvmField
val countFold: Callback2<Any?, CoroutineContext.Element, Any?> = CountAccumulator

@JvmField
val findElementFold: Callback2<StoreState<*>?, CoroutineContext.Element, StoreState<*>?> = FindThreadElement

@JvmField
val updateStateFold: Callback2<ThreadState, CoroutineContext.Element, ThreadState> = UpdateThreadState

@JvmField
val restoreStateFold: Callback2<ThreadState, CoroutineContext.Element, ThreadState> = RestoreThreadState

fun updateThreadContext(context: CoroutineContext, oldState: Any?) {
    // ZERO_MARKER means no element saved anything.
    if (oldState === ZERO_MARKER) return
    if (oldState is ThreadState) {
        oldState.restore()
        context.fold(oldState, restoreStateFold)
    } else {
        // oldState is the state saved by the single element in this case
        (context.fold(null as StoreState<Any?>?, findElementFold) as StoreState<Any?>)
            .onStateChanged(context, oldState)
    }
}

fun threadContextCount(context: CoroutineContext): Any /* Int | StoreState<Any?> */ {
    // The fold starts at 0: the first StoreState replaces the 0, a second makes 2, a third 3, and
    // other elements leave the value unchanged.
    return context.fold(0, countFold)!!
}

fun prepareThreadContext(context: CoroutineContext, _countOrElement: Any?): Any? {
    val countOrElement = _countOrElement ?: threadContextCount(context)
    return when {
        countOrElement === 0 -> ZERO_MARKER
        countOrElement is Int -> { // slow path #1, check all coroutine context elements
            context.fold(
                ThreadState(context, countOrElement), updateStateFold)
        }
        else -> { // slow path #2, check just a single found element
            return (countOrElement as StoreState<Any?>).initialState(context)
        }
    }
}
