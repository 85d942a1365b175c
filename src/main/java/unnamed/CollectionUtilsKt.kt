/*
 * Turns sequences, iterables and arrays into a Collection, and CollectionFlags.optimizationEnabled
 * picks the shape: a set when on, a list when off. Sets are always returned as they are. Other
 * collections are copied only when shouldCopyCollection holds.
 */
package unnamed

public fun <T> Sequence<T>.asCollectionFromSequence(): Collection<T> {
    return if (CollectionFlags.optimizationEnabled) sequenceToSet(this) else sequenceToList(this)
}

public fun <T> Iterable<T>.asCollectionFromIterable(): Collection<T> {
    return when (this) {
        is Set -> this
        is Collection -> if (shouldCopyCollection()) iterableToSet(this) else this
        else -> if (CollectionFlags.optimizationEnabled) iterableToSet(this) else iterableToList(this)
    }
}

public fun <T> Array<T>.asCollectionFromArray(): Collection<T> {
    return if (CollectionFlags.optimizationEnabled) arrayToSet(this) else arrayToList(this)
}


/**
 * Same as asCollectionFromIterable, except that no copy is made when source is a Collection with
 * fewer than 2 elements.
 */
internal inline fun <T> Iterable<T>.asCollectionWithSource(source: Iterable<T>): Collection<T> {
    return when (this) {
        is Set -> this
        is Collection -> if (source is Collection && source.size < 2) this else if (shouldCopyCollection()) iterableToSet(this) else this
        else -> if (CollectionFlags.optimizationEnabled) iterableToSet(this) else iterableToList(this)
    }
}

/**
 * Example: with the flag on, an ArrayList of 3 elements is copied to a set, while one of 2 is
 * returned as it is.
 */
internal fun <T> Collection<T>.shouldCopyCollection(): Boolean {
    return CollectionFlags.optimizationEnabled && this.size > 2 && this is ArrayList
}
