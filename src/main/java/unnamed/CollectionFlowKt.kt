package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * Adds values in emission order and returns the same destination; an empty flow leaves it
 * unchanged.
 */
public suspend fun <T, C : MutableCollection<in T>> Flow<T>.toCollection(destination: C): C =
        run { collect { destination.add(it) }; destination }

/**
 * Collects given data flow into a [List].
 */
public suspend fun <T: Any?> Flow<T>.toList(destination: MutableList<T> = ArrayList()): List<T> {
    return toCollection(destination)
}

/**
 * Collects given data flow into a [Set].
 */
public suspend fun <T> Flow<T>.toSet(destination: MutableSet<T> = LinkedHashSet()): Set<T> {
    // LinkedHashSet drops duplicates and keeps first-emission order.
    return toCollection(destination)
}
