package unnamed

/**
 * This is a reversed view of the specified [delegate] list.
 */
open class ListWrapper<T>(private val delegate: List<T>): AbstractReadOnlyList<T>() {
    /**
     * Read on every call, so the view follows later size changes of the delegate.
     */
    override val size get() = delegate.size

    /**
     * Every index goes through getReversedIndex before reaching the delegate.
     */
    override fun get(index: Int) = delegate[getReversedIndex(index)]
}
