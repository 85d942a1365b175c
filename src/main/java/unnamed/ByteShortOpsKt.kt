/*
 * Bitwise and, or, xor and inversion for Byte and Short. Each one widens its operands to Int,
 * applies the Int operator, and then truncates the result back to the original width.
 */
package unnamed

/**
 * The sign extension of negative bytes does not change the result, because only the low 8 bits
 * survive: -1 and 15 widen to -1 and 15, and their and is 15.
 */
@SinceKotlin("1.1")
internal fun kotlin.Byte.and(other: kotlin.Byte): kotlin.Byte { return (this.toInt() and other.toInt()).toByte() }

@SinceKotlin("1.1")
internal fun kotlin.Short.and(other: kotlin.Short): kotlin.Short { return (this.toInt() and other.toInt()).toShort() }

/**
 * Inverting the widened Int also flips the high bits, but toByte keeps only the low 8: 15 becomes
 * -16 as an Int and stays -16 as a Byte.
 */
@SinceKotlin("1.1")
internal fun kotlin.Byte.inv(): kotlin.Byte { return this.toInt().inv().toByte() }

@SinceKotlin("1.1")
internal fun kotlin.Short.inv(): kotlin.Short { return this.toInt().inv().toShort() }

@SinceKotlin("1.1")
internal fun kotlin.Byte.or(other: kotlin.Byte): kotlin.Byte { return (this.toInt() or other.toInt()).toByte() }

@SinceKotlin("1.1")
internal fun kotlin.Short.or(other: kotlin.Short): kotlin.Short { return (this.toInt() or other.toInt()).toShort() }

@SinceKotlin("1.1")
internal fun kotlin.Byte.xor(other: kotlin.Byte): kotlin.Byte { return (this.toInt() xor other.toInt()).toByte() }

@SinceKotlin("1.1")
internal fun kotlin.Short.xor(other: kotlin.Short): kotlin.Short { return (this.toInt() xor other.toInt()).toShort() }
