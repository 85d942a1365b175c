@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.internal.InlineOnly
import kotlin.jvm.internal.Ref

/**
 * Counts the elements of each group and returns the counts keyed by group key,
 * in the order the keys were first seen.
 */
@SinceKotlin("1.1")
public fun <T, K> Grouping<T, K>.eachCount(): Map<K, Int> {
    // Mutable IntRef counters are bumped in place, so each element costs no new map entry or boxed
    // Int.
    val map = LinkedHashMap<K, Ref.IntRef>()
    val iterator = sourceIterator()
    while (iterator.hasNext()) {
        map.getOrPut(keyOf(iterator.next())) { Ref.IntRef() }.element++
    }
    return map.mapValuesInPlace { it.value.element }
}

@InlineOnly
@PublishedApi
internal inline fun <K, V, R> MutableMap<K, V>.mapValuesInPlace(f: (Map.Entry<K, V>) -> R): MutableMap<K, R> {
    entries.forEach {
        @Suppress("UNCHECKED_CAST")
        (it as MutableMap.MutableEntry<K, R>).setValue(f(it))
    }
    @Suppress("UNCHECKED_CAST")
    return (this as MutableMap<K, R>)
}
