package unnamed

/**
 * An asynchronous stream of values of type [T].
 */
public interface Flow<T> {

    /**
     * Accepts the given [collector] and emits values into it.
     */
    @InternalApi
    public suspend fun collect(collector: FlowCollector<in T>)
}
