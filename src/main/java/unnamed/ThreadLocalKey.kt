/*
 * Uses the wrapped thread local as the coroutine context element key.
 */
package unnamed

internal data class ThreadLocalKey(private val threadLocal: ThreadLocal<*>) : CoroutineContext.ElementKey<ThreadLocalElement<*>>
