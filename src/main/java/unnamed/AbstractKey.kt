package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Key for a subtype element. It matches both itself and its topmost base key, so tryCast can
 * narrow an element found under the base key.
 */
@SinceKotlin("1.3")
@ExperimentalStdlibApi
public abstract class AbstractKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * The topmost key: if the given key is itself an [AbstractKey], its own [baseKey] is used.
     */
    @JvmField
    public val baseKey: CoroutineContext.Key<*> = (baseKey as? AbstractKey<*, *>)?.baseKey ?: baseKey

    /**
     * Safely casts the given [CoroutineContext.Element] via [safeCast]; returns null when it does not match.
     */
    public fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)

    /**
     * Checks whether [key] is this key or its topmost key.
     */
    public fun matches(key: CoroutineContext.Key<*>): Boolean =
        key === this || baseKey === key
}
