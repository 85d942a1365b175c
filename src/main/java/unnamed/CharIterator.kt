package unnamed

/**
 * An iterator over a sequence of values of type `Char`.
 */
abstract class CharIterator : Iterator<Char> {
    /**
     * Final, so subclasses supply only nextChar; this call boxes the result.
     */
    override final fun next() = nextChar()
    /** Returns the next character in the sequence without boxing. */
    abstract fun nextChar(): Char
}
