/*
 * Iterator over channel elements whose hasNext suspends; the hidden awaitNext keeps the old JVM
 * name and throws EmptyElementException when hasNext reports no element.
 */
package unnamed

public interface ChannelIterator<out E> {
    public abstract suspend fun hasNext(): Boolean

    @Deprecated(message = "Since 1.3.0, binary compatibility with versions <= 1.2.x", level = DeprecationLevel.HIDDEN)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("next")
    public open suspend fun awaitNext(): E {
        if (!hasNext()) throw EmptyElementException("Channel was closed")
        return next()
    }

    public abstract operator fun next(): E
}
