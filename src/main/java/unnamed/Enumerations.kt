@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.Enumeration
import kotlin.internal.InlineOnly

/** Returns a [Sequence] over the elements of this enumeration. */
@InlineOnly
public inline fun <T> Enumeration<T>.asIterable(): Sequence<T> = this.iterator().asSequence()
