/*
 * Provides a nanosecond time source that moves only by hand. The reading starts at 0 and changes
 * only through +=, which throws IllegalStateException instead of letting the Long reading
 * overflow.
 */
package unnamed

import kotlin.time.AbstractLongTimeSource
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime

@SinceKotlin("1.3")
@ExperimentalTime
internal class TestTimeSource : AbstractLongTimeSource(DurationUnit.NANOSECONDS) {
    private var reading = 0L
    protected override fun read() = reading

    operator fun plusAssign(duration: Duration) {
        val durationNs = duration.toLong(unit)
        reading = when {
            // Infinite durations convert to Long min or max. They are added in double arithmetic
            // instead, and the sum must fit the Long range.
            durationNs == Long.MIN_VALUE || durationNs == Long.MAX_VALUE -> {
                (reading.toDouble() + duration.toDouble(unit)).also {
                    check(it in -9.223372036854776e18..9.223372036854776e18) { "TestTimeSource will overflow if its reading ${reading}ns is advanced by ${duration}." }
                }.toLong()
            }
            else -> {
                (reading + durationNs).also {
                    // Operands with different signs cannot overflow; otherwise the sum must keep
                    // the duration's sign. For example, MAX_VALUE-1 plus 5ns wraps negative, so
                    // the check fails.
                    check((durationNs xor reading) < 0 || (durationNs xor it) >= 0) { "TestTimeSource will overflow if its reading ${reading}ns is advanced by ${duration}." }
                }
            }
        }
    }
}
