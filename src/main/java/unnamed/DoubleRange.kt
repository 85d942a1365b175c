/*
 * Half-open range of doubles that includes start and excludes endExclusive. Every empty range
 * equals every other empty range and hashes to -1.
 */
package unnamed

@OptIn(ExperimentalStdlibApi::class)
public class DoubleRange(override val start: Double, override val endExclusive: Double) : OpenEndRange<Double> {
    override fun contains(value: Double): Boolean = value >= start && value < endExclusive

    /**
     * Written as a negated less-than, so a NaN bound also counts as empty: start = NaN gives false
     * < and isEmpty true.
     */
    override fun isEmpty(): Boolean = !(start < endExclusive)

    override fun equals(other: Any?): Boolean = other is DoubleRange &&
        (isEmpty() && other.isEmpty() ||
            start == (other as DoubleRange).start && endExclusive == other.endExclusive)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endExclusive.hashCode()

    override fun toString(): String = "$start..<$endExclusive"

    fun lessThanOrEquals(a: Double, b: Double): Boolean = a <= b
}
