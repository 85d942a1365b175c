@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.reflect.KProperty

/**
 * Returns the value for the given [property] from this map.
 */
@Suppress("NOTHING_TO_INLINE")
public inline operator fun <V, V1 : V> Map<in String, V>.getValue(thisRef: Any?, property: KProperty<*>): V1 = getOrImplicitDefault(property.name)  as V1

/**
 * Returns the value strictly typed for var delegates
 * @suppress
 */
@Suppress("NOTHING_TO_INLINE")
@JvmName("getVar")
public inline operator fun <V, V1 : V> MutableMap<in String, out V>.getValue(thisRef: Any?, property: KProperty<*>): V1 = getOrImplicitDefault(property.name)  as V1

/**
 * Updates the value for the given [property] in this mutable map.
 */
@Suppress("NOTHING_TO_INLINE")
public inline operator fun <V> MutableMap<in String, in V>.setValue(thisRef: Any?, property: KProperty<*>, value: V) {
    // Entries are keyed by the property name, the same key getValue reads, so a delegated var and
    // its map entry stay in step.
    this.put(property.name, value)
}
