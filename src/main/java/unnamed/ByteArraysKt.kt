package unnamed

import kotlin.UByteArray

/**
 * Returns a new array of 8-bit unsigned integers with the specified [size], where each element is calculated by calling the specified
 * [init] function.
 *
 * The function [init] is called for each array element sequentially starting from the first one.
 * It should return the value for an array element given its index.
 */
@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public inline fun UByteArray(size: Int, init: (Int) -> UByte): UByteArray = ByteArray(size) { index -> init(index).toByte() }.asUByteArray()

/**
 * Creates a new array of the specified [elements].
 */
@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public fun ubyteArrayOf(vararg elements: UByte): UByteArray = elements
