package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Base class for a coroutine context element identified by the given [key].
 */
@SinceKotlin("1.3")
public abstract class ContextElement(public override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
