package unnamed

import kotlin.time.Duration

/**
 * Represents an instant in time that can be used to measure elapsed time.
 */
@SinceKotlin("1.3")
@ExperimentalTimeApi
public interface TimeMark {

    /** Returns true if this instant is not in the future, and false otherwise. */
    public fun hasPassedNow(): Boolean = !elapsedNow().isNegative()

    /** Returns true if this instant is in the future, and false otherwise. */
    public fun hasNotPassedNow(): Boolean = elapsedNow().isNegative()

    /** Returns a Duration which represents the time elapsed since this instant */
    public fun elapsedNow(): Duration

    /** Returns a new instant of time which is offset by the specified [duration] from this instant. */
    public operator fun plus(duration: Duration): TimeMark = OffsetTimeMark(this, duration)

    /** Returns a new instant of time which is offset by the negated [duration] from this instant. */
    public operator fun minus(duration: Duration): TimeMark = plus(-duration)
}
