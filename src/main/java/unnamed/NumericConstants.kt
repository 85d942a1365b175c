/*
 * Holds Long bounds and bit widths: 8 times 8 gives 64.
 */
package unnamed

internal object NumericConstants {
    const val MIN_LONG_VALUE: Long = Long.MIN_VALUE
    const val MAX_LONG_VALUE: Long = 0x7fffffffffffffffL
    const val BYTE_SIZE: Int = 8
    const val BIT_SIZE: Int = BYTE_SIZE * 8
}
