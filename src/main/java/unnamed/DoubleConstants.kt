package unnamed

object DoubleConstants {
    /**
     * This is the smallest positive nonzero Double, not the most negative value.
     */
    @SinceKotlin("1.4")
    const val minValue = java.lang.Double.MIN_VALUE

    /**
     * A constant holding the largest positive finite value of type
     * `Double`.
     */
    @SinceKotlin("1.4")
    const val maxValue = java.lang.Double.MAX_VALUE

    /** A constant holding the positive infinity value of type `Double`. */
    @SinceKotlin("1.4")
    const val positiveInfinity = java.lang.Double.POSITIVE_INFINITY

    /** A constant holding the negative infinity value of type `Double`. */
    @SinceKotlin("1.4")
    const val negativeInfinity = java.lang.Double.NEGATIVE_INFINITY

    /** A constant holding the "not a number" value of type `Double`.  */
    @SinceKotlin("1.4")
    const val nan = java.lang.Double.NaN

    /**The number of bytes used to represent a `Double` in a binary form.
     */
    @SinceKotlin("1.4")
    const val sizeBytes = 8

    /**The number of bits used to represent a `Double` in a binary form.
     */
    @SinceKotlin("1.4")
    const val sizeBits = 64

    /**
     * Each getter returns the same value as the matching constant above.
     */
    fun getMaxValue(): Double = java.lang.Double.MAX_VALUE

    fun getMinValue(): Double = java.lang.Double.MIN_VALUE

    fun getNegativeInfinity(): Double = java.lang.Double.NEGATIVE_INFINITY

    /**
     * NaN is unequal to every value, itself included, so test it with isNaN rather than ==.
     */
    fun getNan(): Double = java.lang.Double.NaN

    fun getPositiveInfinity(): Double = java.lang.Double.POSITIVE_INFINITY
}
