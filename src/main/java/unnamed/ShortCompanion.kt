package unnamed

object ShortCompanion {
    /**
     * These are the 16-bit two's-complement bounds, -2^15 and 2^15-1.
     */
    const val MIN_VALUE: Short = -32768

    const val MAX_VALUE: Short = 32767

    /** The number of bytes used to represent an instance of [Short] in a binary form. */
    @SinceKotlin("1.3")
    const val SIZE_BYTES: Int = 2

    /** The number of bits used to represent an instance of [Short] in a binary form. */
    @SinceKotlin("1.3")
    const val SIZE_BITS: Int = 16
}
