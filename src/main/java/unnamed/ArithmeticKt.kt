package unnamed

import kotlin.math.sign

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Byte.floorDiv(other: Byte): Int {
    // Integer / truncates toward zero. One is subtracted only when the signs differ (xor is
    // negative) and the division is inexact. Example: -7 floorDiv 2 gives r = -3; 2 * -3 = -6,
    // which is not -7, so the result is -4. For 6 floorDiv -3, r = -2 is exact and stays -2. A
    // zero divisor throws ArithmeticException from /.
    val r = this / other
    return if (this.toInt() xor other.toInt() < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Byte.floorDiv(other: Short): Int {
    val r = this / other
    return if (this.toInt() xor other.toInt() < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Byte.floorDiv(other: Int): Int {
    val r = this / other
    return if (this.toInt() xor other < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Byte.floorDiv(other: Long): Long {
    // Byte divided by Long is done in Long, so the check and the result are Long.
    val r = this / other
    return if (this.toLong() xor other < 0 && other * r != this.toLong())
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Short.floorDiv(other: Byte): Int {
    val r = this / other
    return if (this.toInt() xor other.toInt() < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Short.floorDiv(other: Short): Int {
    val r = this / other
    return if (this.toInt() xor other.toInt() < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Short.floorDiv(other: Int): Int {
    val r = this / other
    return if (this.toInt() xor other < 0 && other * r != this.toInt())
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Short.floorDiv(other: Long): Long {
    val r = this / other
    return if (this.toLong() xor other < 0 && other * r != this.toLong())
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Int.floorDiv(other: Byte): Int {
    val r = this / other
    return if (this xor other.toInt() < 0 && other * r != this)
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Int.floorDiv(other: Short): Int {
    val r = this / other
    return if (this xor other.toInt() < 0 && other * r != this)
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Int.floorDiv(other: Int): Int {
    // Int.MIN_VALUE floorDiv -1 overflows to Int.MIN_VALUE; both signs are negative, so no
    // adjustment is made.
    val r = this / other
    return if (this xor other < 0 && other * r != this)
        r - 1
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Int.floorDiv(other: Long): Long {
    val r = this / other
    return if (this.toLong() xor other < 0 && other * r != this.toLong())
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Long.floorDiv(other: Byte): Long {
    val r = this / other
    return if (this xor other.toLong() < 0 && other * r != this.toLong())
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Long.floorDiv(other: Short): Long {
    val r = this / other
    return if (this xor other.toLong() < 0 && other * r != this.toLong())
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Long.floorDiv(other: Int): Long {
    val r = this / other
    return if (this xor other.toLong() < 0 && other * r != this)
        r - 1L
    else r
}

/**
 * Divides this value by [other], rounding the quotient towards negative infinity.
 */
@SinceKotlin("1.5")
public inline fun Long.floorDiv(other: Long): Long {
    val r = this / other
    return if (this xor other < 0 && other * r != this)
        r - 1L
    else r
}

/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Byte.mod(other: Byte): Byte {
    // Branch-free correction: (-r or r) has its sign bit set only when r is nonzero, and (r xor
    // other) has it set only when the signs differ. shr 31 turns this into all ones or zero, so
    // other is added only when both hold. Example: -7 mod 3 gives r = -1, then -1 + 3 = 2. For 7
    // mod -3, r = 1, then 1 - 3 = -2.
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toByte()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Short.mod(other: Byte): Byte {
    // The result's magnitude is below |other|, so narrowing it to the divisor's type loses
    // nothing.
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toByte()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Int.mod(other: Byte): Byte {
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toByte()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Long.mod(other: Byte): Byte {
    // A Long remainder needs shr 63 to spread the 64-bit sign bit.
    val r = this % other
    return (r + (other.toLong() and (((r xor other.toLong()) and (-r or r)) shr 63))).toByte()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Byte.mod(other: Short): Short {
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toShort()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Short.mod(other: Short): Short {
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toShort()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Int.mod(other: Short): Short {
    val r = this % other
    return (r + (other.toInt() and (((r xor other.toInt()) and (-r or r)) shr 31))).toShort()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Long.mod(other: Short): Short {
    val r = this % other
    return (r + (other.toLong() and (((r xor other.toLong()) and (-r or r)) shr 63))).toShort()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Byte.mod(other: Int): Int {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 31))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Short.mod(other: Int): Int {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 31))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Int.mod(other: Int): Int {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 31))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Long.mod(other: Int): Int {
    val r = this % other
    // The result is computed in Long and then narrowed; it fits Int because its magnitude is below
    // |other|.
    return (r + (other.toLong() and (((r xor other.toLong()) and (-r or r)) shr 63))).toInt()
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Byte.mod(other: Long): Long {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 63))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Int.mod(other: Long): Long {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 63))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Long.mod(other: Long): Long {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 63))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Short.mod(other: Long): Long {
    val r = this % other
    return r + (other and (((r xor other) and (-r or r)) shr 63))
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Double.mod(other: Double): Double {
    val r = this % other
    // Adds other when the remainder is nonzero and its sign differs from other's. Example: -7.5
    // mod 2.0 gives r = -1.5, so the result is 0.5. -0.0 compares equal to 0.0, so it is returned
    // unchanged.
    return if (r != 0.0 && sign(r) != sign(other)) r + other else r
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Float.mod(other: Float): Float {
    val r = this % other
    return if (r != 0.0F && sign(r) != sign(other)) r + other else r
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Double.mod(other: Float): Double {
    // Shadows the Float parameter so the remainder and the sign test both use Double.
    val other = other.toDouble()

    val r = this % other
    return if (r != 0.0 && sign(r) != sign(other)) r + other else r
}


/**
 * Remainder of the floored division of this value by [other]; it is zero or has the sign of [other].
 */
@SinceKotlin("1.5")
public inline fun Float.mod(other: Double): Double {
    // The Float is widened first, so the result is a Double.
    val dividend = this.toDouble()
    val r = dividend % other
    return if (r != 0.0 && sign(r) != sign(other)) r + other else r
}
