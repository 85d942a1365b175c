/*
 * Fold step that calls initialState on each StoreState element and stores the result in the
 * ThreadState through setState.
 */
package unnamed

object UpdateThreadState : Callback2<ThreadState, CoroutineContext.Element, ThreadState> {
    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is StoreState<*>) {
            element as StoreState<Any?>
            state.setState(element.initialState(state.context()))
        }
        return state
    }
}
