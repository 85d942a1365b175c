package unnamed

import java.util.NoSuchElementException

/**
 * Returns the value for the given [key] or throws an exception if the key was not found.
 */
@JvmName("getOrImplicitDefaultNullable")
public fun <K, V> Map<K, V>.getOrImplicitDefault(key: K): V {
    // A ValueMap answers through its own lookup instead of the missing-key check below.
    if (this is ValueMap<*, *>)
        return (this as ValueMap<K, V>).lookup(key)
    val value = get(key)
    // A null value alone is not enough: a key stored with null returns null without throwing.
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    @Suppress("UNCHECKED_CAST")
    return value as V
}

/**
 * Returns a wrapper of this read-only map having a provided [defaultValue] function.
 * A map that is already such a wrapper is unwrapped first.
 */
public fun <K, V> Map<K, V>.withDefault(defaultValue: (key: K) -> V): Map<K, V> =
    if (this is ValueMap<*, *>) (this as ValueMap<K, V>).copyMap().withDefault(defaultValue) else MapWithDefault(this, defaultValue)

/**
 * Returns a wrapper of this mutable map having a provided [defaultValue] function.
 * A map that is already such a wrapper is unwrapped first.
 */
@JvmName("withDefaultMutable")
public fun <K, V> MutableMap<K, V>.withDefaultMutable(defaultValue: (key: K) -> V): MutableMap<K, V> =
        if (this is MutableValueMap<*, *>) (this as MutableValueMap<K, V>).copyMap().withDefaultMutable(defaultValue) else MutableMapWithDefault(this, defaultValue)
