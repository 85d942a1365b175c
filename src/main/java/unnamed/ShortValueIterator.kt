package unnamed

/**
 * Read-only iterator that hands out primitive short values.
 */
public abstract class ShortValueIterator : Iterator<Short> {
    /**
     * Final so next() always delegates to nextShort().
     */
    override final fun next(): Short = nextShort()

    /** Returns the next element as a primitive short. */
    public abstract fun nextShort(): Short
}
