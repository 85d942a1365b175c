/*
 * Creates a coroutine from block, with this object as both receiver and completion, without
 * starting it; the overriding y1 passes this object to resumeSafely on the stored continuation.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * block 在 [y1] 被调用时才开始执行
 */
internal class LaunchCoroutine<T>(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> T
) : o01<T>(parentContext, false) {

    @JvmField
    val continuation = block.createCoroutine(receiver = this, completion = this)

    override fun y1() {
        continuation.resumeSafely(this)
    }
}
