/*
 * Fold step that passes the ThreadState's context and value() to onStateChanged of each StoreState
 * element, then returns the same ThreadState.
 */
package unnamed

object RestoreThreadState : Callback2<ThreadState, CoroutineContext.Element, ThreadState> {
    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is StoreState<*>) {
            element as StoreState<Any?>
            element.onStateChanged(state.context(), state.value())
        }
        return state
    }
}
