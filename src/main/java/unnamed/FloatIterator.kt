/*
 * Subclasses supply nextFloat; the final boxed next always delegates to it.
 */
package unnamed

public abstract class FloatIterator : Iterator<Float> {
    override final fun next(): Float = nextFloat()

    public abstract fun nextFloat(): Float
}
