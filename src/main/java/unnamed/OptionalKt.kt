@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.Optional
import kotlin.internal.InlineOnly

/**
 * Returns a sequence containing the value of this optional, or an empty sequence if this optional is empty.
 */
@SinceKotlin("1.7")
@InlineOnly
inline fun <T> Optional<out T>.asSequence(): Sequence<T> =
    if (isPresent) sequenceOf(get()) else emptySequence()

/**
 * Returns the value if this optional is present or the [defaultValue] otherwise.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <R, T : R> Optional<T>.getOrElse(defaultValue: R): R =
    if (isPresent) get() else defaultValue

/**
 * Returns the value if this optional is present or the result of the [defaultValue] function otherwise.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <R, T : R> Optional<T>.getOrElse(defaultValue: () -> R): R =
    if (isPresent) get() else defaultValue()

/**
 * Returns the value if this optional is present or null otherwise.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <T> Optional<T>.getOrNull(): T? = orElse(null)

/**
 * Appends the value of this optional to the given [destination] collection.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <T, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C {
    // Adds at most one element; an empty optional leaves destination untouched. A set destination
    // may already hold the value.
    if (isPresent) destination.add(get())
    // Returning destination allows chaining, e.g. toCollection(mutableListOf(a)) gives [a, value].
    return destination
}

/**
 * Returns a list containing the value of this optional. If the optional is empty, the returned list is empty.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <T> Optional<out T>.toList(): List<T> =
    if (isPresent) listOf(get()) else emptyList()

/**
 * Returns a set containing the value of this optional. If the optional is empty, the returned set is empty.
 */
@SinceKotlin("1.7")
@InlineOnly
public inline fun <T> Optional<out T>.toSet(): Set<T> =
    if (isPresent) setOf(get()) else emptySet()
