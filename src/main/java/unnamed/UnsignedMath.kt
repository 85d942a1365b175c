/*
 * Unsigned Long and Int math on the raw bits of signed values.
 */
package unnamed

// Unsigned arithmetic on the raw bits of signed Int/Long values.

@PublishedApi
internal fun uLongToDouble(v: Long): Double = (v ushr 11).toDouble() * 2048 + (v and 2047)

/**
 * Flipping the sign bit maps unsigned order onto signed order. For example, -1 (unsigned max)
 * becomes Long.MAX_VALUE.
 */
@PublishedApi
internal fun compareULong(v1: Long, v2: Long): Int = (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)

@PublishedApi
internal fun divideULong(v1: Long, v2: Long): ULong {
    // A negative divisor is at least 2^63 unsigned, so the quotient can only be 0 or 1.
    if (v2 < 0) {
        return if (compareULong(v1, v2) < 0) 0uL else 1uL
    }
    if (v1 >= 0) {
        return (v1 / v2).toULong()
    }
    // Halve the dividend so the division fits in a signed long, then correct by one
    val quotient = ((v1 ushr 1) / v2) shl 1
    // Example: v1=-1 (2^64-1), v2=10 gives quotient 1844674407370955160 and rem 15, which is at
    // least 10, so the result is 1844674407370955161.
    val rem = v1 - quotient * v2
    return (quotient + if (compareULong(rem, v2) >= 0) 1 else 0).toULong()
}

@PublishedApi
internal fun remainderULong(v1: Long, v2: Long): ULong {
    if (v2 < 0) {
        return if (compareULong(v1, v2) < 0) v1.toULong() else (v1 - v2).toULong()
    }
    if (v1 >= 0) {
        return (v1 % v2).toULong()
    }
    val quotient = ((v1 ushr 1) / v2) shl 1
    val rem = v1 - quotient * v2
    // With the same example, rem 15 minus 10 gives 5.
    return (rem - if (compareULong(rem, v2) >= 0) v2 else 0L).toULong()
}

@PublishedApi
internal fun uIntToDouble(v: Int): Double = (v and Int.MAX_VALUE).toDouble() + (v ushr 31 shl 30).toDouble() * 2

@PublishedApi
internal fun compareUInt(v1: Int, v2: Int): Int = (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

@PublishedApi
internal fun divideUInt(v1: Int, v2: Int): UInt =
    ((v1.toLong() and 0xFFFF_FFFFL) / (v2.toLong() and 0xFFFF_FFFFL)).toInt().toUInt()

@PublishedApi
internal fun remainderUInt(v1: Int, v2: Int): UInt =
    ((v1.toLong() and 0xFFFF_FFFFL) % (v2.toLong() and 0xFFFF_FFFFL)).toInt().toUInt()

@PublishedApi
internal fun doubleToUInt(v: Double): UInt = when {
    v.isNaN() -> 0u
    v <= uIntToDouble(0) -> 0u
    v >= uIntToDouble(-1) -> UInt.MAX_VALUE
    v <= Int.MAX_VALUE -> v.toInt().toUInt()
    else -> (v - Int.MAX_VALUE).toInt().toUInt() + Int.MAX_VALUE.toUInt()
}

@PublishedApi
internal fun doubleToULong(v: Double): ULong = when {
    v.isNaN() -> 0u
    v <= uLongToDouble(0) -> 0u
    v >= uLongToDouble(-1) -> ULong.MAX_VALUE
    v < Long.MAX_VALUE -> v.toLong().toULong()
    else -> (v - 9223372036854775808.0).toLong().toULong() + 9223372036854775808uL
}

@PublishedApi
internal fun toStringULong(v: Long): String = toStringULongRadix(v, 10)

@PublishedApi
internal fun toStringULongRadix(v: Long, base: Int): String {
    if (v >= 0) {
        return v.toString(base)
    }
    var quotient = ((v ushr 1) / base) shl 1
    var rem = v - quotient * base
    if (rem >= base) {
        rem -= base
        quotient += 1
    }
    return quotient.toString(base) + rem.toString(base)
}
