/*
 * Adapts a Future to DisposableHandle; disposing cancels it without interrupting a running task.
 */
package unnamed

import java.util.concurrent.Future
import kotlinx.coroutines.DisposableHandle

class FutureDisposableHandle(private val future: Future<*>) : DisposableHandle {
    override fun dispose() {
        future.cancel(false)
    }

    override fun toString(): String = "DisposableFutureHandle[$future]"
}
