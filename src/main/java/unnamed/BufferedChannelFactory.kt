package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow

/**
 * 可融合的 [Flow]：可按给定的 [CoroutineContext] 和缓冲容量生成新的流。
 */
public interface BufferedChannelFactory<out T> : Flow<T> {
    /**
     * 返回将此流与给定的 [context] 和 [capacity] 融合后的流。
     */
    public fun fuse(
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = -3
    ): BufferedChannelFactory<T>
}
