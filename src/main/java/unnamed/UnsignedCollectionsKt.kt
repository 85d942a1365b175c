/*
 * Extension functions for Kotlin unsigned types: they sum an Iterable of unsigned values, and they
 * copy a Collection of them into the matching unsigned primitive array.
 */
package unnamed

/**
 * UByte values are added into a UInt, so 200u + 100u gives 300u rather than wrapping at 255; an
 * empty iterable gives 0u.
 */
@SinceKotlin("1.5")
@JvmName("sumOfUByte")
public fun Iterable<UByte>.sumOfUByte(): UInt {
    var sum: UInt = 0u
    for (element in this) {
        sum += element
    }
    return sum
}

/**
 * UInt addition wraps on overflow, so UInt.MAX_VALUE + 1u gives 0u.
 */
@SinceKotlin("1.5")
@JvmName("sumOfUInt")
public fun Iterable<UInt>.sumOfUInt(): UInt {
    var sum: UInt = 0u
    for (element in this) {
        sum += element
    }
    return sum
}

@SinceKotlin("1.5")
@JvmName("sumOfULong")
public fun Iterable<ULong>.sumOfULong(): ULong {
    var sum: ULong = 0.toULong()
    for (element in this) {
        sum += element
    }
    return sum
}

/**
 * UShort values are also summed in a UInt, just as UByte values are.
 */
@SinceKotlin("1.5")
@JvmName("sumOfUShort")
public fun Iterable<UShort>.sumOfUShort(): UInt {
    var sum: UInt = 0u
    for (element in this) {
        sum += element
    }
    return sum
}

/**
 * The array is sized from size up front and filled in iteration order; an empty collection gives
 * an empty array.
 */
@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public fun Collection<UByte>.toUByteArray(): UByteArray {
    val result = UByteArray(size)
    var index = 0
    for (element in this) result[index++] = element
    return result
}

@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public fun Collection<UInt>.toUIntArray(): UIntArray {
    val result = UIntArray(size)
    var index = 0
    for (element in this) result[index++] = element
    return result
}

@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public fun Collection<ULong>.toULongArray(): ULongArray {
    val result = ULongArray(size)
    var index = 0
    for (element in this) result[index++] = element
    return result
}

@SinceKotlin("1.3")
@ExperimentalUnsignedTypes
public fun Collection<UShort>.toUShortArray(): UShortArray {
    val result = UShortArray(size)
    var index = 0
    for (element in this) result[index++] = element
    return result
}
