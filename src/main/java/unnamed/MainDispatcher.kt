package unnamed

import kotlinx.coroutines.CoroutineDispatcher

/**
 * A [CoroutineDispatcher] that also provides an immediate variant via [getImmediate].
 */
@Suppress("PropertyName")
public abstract class MainDispatcher : CoroutineDispatcher() {
    /**
     * Returns the immediate variant of this dispatcher.
     */
    public abstract fun getImmediate(): MainDispatcher
}
