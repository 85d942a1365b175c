/*
 * Hash extensions for primitive values: integer types pass an Int to ae6.h, floating types a
 * Double to zg6.a. Long keeps only its low 32 bits through toInt.
 */
package unnamed

@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Byte.hashUByte(): Int = ae6.h(toInt())

@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Short.hashUShort(): Int = ae6.h(toInt())

@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Int.hashUInt(): Int = ae6.h(this)

@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Long.hashULong(): Int = ae6.h(toInt())

@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Double.hashDouble(): Int = zg6.a(this)

/**
 * The Float is widened to Double first, so 1.5f hashes like 1.5.
 */
@SinceKotlin("1.5")
@eu6(markerClass = [lg1::class])
@aj2
inline fun Float.hashFloat(): Int = zg6.a(toDouble())
