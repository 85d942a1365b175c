package unnamed

/**
 * A progression of values of type `Char`.
 */

public open class CharProgression(
    start: Char,
    endInclusive: Char,
    public val step: Int
) : Iterable<Char> {
    init {
        // A zero step would never advance.
        if (step == 0) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        // Int.MIN_VALUE has no positive negation, which toString needs for downward steps.
        if (step == Int.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    public val first: Char = start
    public val last: Char = jk4.c(start.code, endInclusive.code, step).toChar()

    public override fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    /**
     * Checks if the progression is empty.
     *
     * Progression with a positive step is empty if its first element is greater than the last element.
     * Progression with a negative step is empty if its first element is less than the last element.
     */
    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    /**
     * All empty progressions are equal, whatever their bounds or step.
     */
    public override fun equals(other: Any?): Boolean =
        other is CharProgression && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last && step == other.step)

    /**
     * Every empty progression hashes to -1, so hashCode agrees with equals.
     */
    public override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (31 * first.code + last.code) + step)

    /**
     * Downward progressions print the step as a positive number; a step of -2 prints as "step 2".
     */
    public override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    public companion object {
        /**
         * Creates CharProgression within the specified bounds of a closed range.
         *
         * The progression starts with the [rangeStart] value and goes toward the [rangeEnd] value not excluding it, with the specified [step].
         * In order to go backwards the [step] must be negative.
         *
         * [step] must be greater than `Int.MIN_VALUE` and not equal to zero.
         */
        public fun fromClosedRange(rangeStart: Char, rangeEnd: Char, step: Int): CharProgression = CharProgression(rangeStart, rangeEnd, step)
    }
}
