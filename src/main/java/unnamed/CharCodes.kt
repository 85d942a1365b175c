/*
 * Holds named UTF-16 code unit bounds, covering the full char range and the high and low surrogate
 * ranges, plus radixes 2 and 16.
 */
package unnamed

object CharCodes {
    const val MIN_CHAR = 0x0000.toChar()
    const val MAX_CHAR = 0xFFFF.toChar()

    const val MIN_HIGH_SURROGATE = 0xD800.toChar()
    const val MAX_HIGH_SURROGATE = 0xDBFF.toChar()

    const val MIN_LOW_SURROGATE = 0xDC00.toChar()
    const val MAX_LOW_SURROGATE = 0xDFFF.toChar()

    /**
     * High surrogates come before low ones, so the combined block runs from the high minimum to
     * the low maximum.
     */
    const val MIN_SURROGATE = MIN_HIGH_SURROGATE
    const val MAX_SURROGATE = MAX_LOW_SURROGATE

    const val BINARY_RADIX = 2
    const val HEX_RADIX = 16
}
