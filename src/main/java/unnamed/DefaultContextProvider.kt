package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object DefaultContextProvider : CoroutineScope {

    /**
     * Always EmptyCoroutineContext, so this scope has no job and no dispatcher.
     */
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
