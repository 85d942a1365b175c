package unnamed

/**
 * A [Sliceable] [Filter] that does nothing.
 */
object EmptyFilter : Filter, Sliceable {
    /**
     * Iteration yields nothing, and take and drop return this same object.
     */
    override fun iterator(): Iterator<Any?> = EmptyElementsIterator

    override fun take(n: Int) = this

    override fun drop(n: Int) = this
}
