/*
 * A closed range whose ordering comes from lessThanOrEqual rather than compareTo, so one method
 * defines membership and emptiness.
 */
package unnamed

/**
 * Represents a range (interval, progression) of values of type `Comparable`. Limited to the comparable types only, represents a closed range.
 *
 * @param T the type of range endpoints.
 */
@SinceKotlin("1.1")
interface ComparableRange<T : Comparable<T>> : ClosedRange<T> {
    override fun contains(value: T): Boolean = lessThanOrEqual(start, value) && lessThanOrEqual(value, endInclusive)
    /**
     * Start 5 and end 3 gives true, because 5 ≤ 3 fails.
     */
    override fun isEmpty(): Boolean = !lessThanOrEqual(start, endInclusive)

    /** Returns true if [a] is less than or equal to [b] in this range's ordering. */
    fun lessThanOrEqual(a: T, b: T): Boolean
}
