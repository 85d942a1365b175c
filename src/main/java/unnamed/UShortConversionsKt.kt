@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.internal.InlineOnly

/**
 * Converts this [Byte] value to [UShort].
 *
 * The value is sign-extended to a Short first, so negative values wrap around.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
@InlineOnly
public inline fun Byte.toUShort(): UShort {
    // Sign extension means (-1).toByte() becomes 65535.
    return UShort(this.toShort())
}

/**
 * Converts this [Int] value to [UShort], keeping only its 16 least significant bits.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
@InlineOnly
public inline fun Int.toUShort(): UShort {
    // Only the low 16 bits are kept, e.g. 70000 becomes 70000 - 65536 = 4464.
    return UShort(this.toShort())
}

/**
 * Converts this [Long] value to [UShort], keeping only its 16 least significant bits.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
@InlineOnly
public inline fun Long.toUShort(): UShort {
    return UShort(this.toShort())
}

/**
 * Converts this [Short] value to [UShort] represented by the same bits.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
@InlineOnly
public inline fun Short.toUShort(): UShort {
    return UShort(this)
}
