@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.internal.InlineOnly
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

/**
 * Returns the value of this duration as an [java.time.Duration] value.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalTime::class)
@InlineOnly
public inline fun Duration.toJavaDuration(): java.time.Duration = java.time.Duration.ofSeconds(inWholeSeconds, inWholeNanoseconds % 1_000_000_000)

/**
 * Returns the [Duration] equivalent to this [java.time.Duration] value.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalTime::class)
@InlineOnly
public inline fun java.time.Duration.fromJavaDuration(): Duration = seconds.toDuration(DurationUnit.SECONDS) + nano.toDuration(DurationUnit.NANOSECONDS)
