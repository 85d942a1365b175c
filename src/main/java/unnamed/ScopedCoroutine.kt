/*
 * A coroutine whose cancellation handling counts a ChildCancelledException as already handled and
 * passes every other cause to cancelImpl, which decides the result.
 */
package unnamed

class ScopedCoroutine<T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : AbstractCoroutine<T>(context, uCont) {
    override fun handleCancellation(cause: Throwable): Boolean {
        if (cause is ChildCancelledException) {
            return true //子协程取消异常视为已处理
        }
        return cancelImpl(cause)
    }
}
