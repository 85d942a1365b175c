/*
 * A closed range of Doubles checked with plain comparison operators, so NaN is never contained,
 * every empty range equals every other, and all empty ranges hash to -1.
 */
package unnamed

class ClosedDoubleRange(
    override val start: Double,
    override val endInclusive: Double
) : ClosedFloatingPointRange<Double> {
    override fun contains(value: Double): Boolean = value >= start && value <= endInclusive
    override fun lessThanOrEquals(a: Double, b: Double): Boolean = a <= b
    /**
     * The negation makes a NaN bound count as empty, since any comparison with NaN is false.
     */
    override fun isEmpty(): Boolean = !(start <= endInclusive)

    override fun equals(other: Any?): Boolean =
        other is ClosedDoubleRange &&
            (isEmpty() && other.isEmpty() || start == other.start && endInclusive == other.endInclusive)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * start.hashCode() + endInclusive.hashCode())

    override fun toString(): String = "$start..$endInclusive"
}
