package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * 可随时读取当前值的[Flow]。
 */
public interface ValueHolder<out T>: Flow<T> {
    /**
     * 当前值。
     */
    public val value: T
}
