/*
 * Abstract producer scope whose suspending methods emit a single value or an iterator's elements.
 * The sequence and iterable variants delegate to yieldAllIterator.
 */
package unnamed

import kotlin.coroutines.RestrictsSuspension

@RestrictsSuspension
@SinceKotlin("1.3")
public abstract class SequenceYielder<T> {

    public abstract suspend fun yieldValue(value: T)

    public abstract suspend fun yieldAllIterator(iterator: Iterator<T>)

    public suspend fun yieldAllSequence(sequence: Sequence<T>) = yieldAllIterator(sequence.iterator())

    public suspend fun yieldAllIterable(elements: Iterable<T>) {
        // An empty collection returns without requesting an iterator.
        if (elements is Collection<*> && elements.isEmpty()) return
        return yieldAllIterator(elements.iterator())
    }
}
