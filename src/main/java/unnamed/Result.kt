package unnamed

import java.io.Serializable
import kotlin.PublishedApi
import kotlin.SinceKotlin
import kotlin.jvm.JvmField
import kotlin.jvm.JvmInline
import kotlin.jvm.JvmName

/**
 * A discriminated union that encapsulates successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
@JvmInline
@SinceKotlin(version = "1.3")
public value class oz4<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val a: Any?
) : Serializable {
    // discovery

    /**
     * Returns `true` if this instance holds a successful value.
     */
    public fun j(): Boolean = a !is b

    /**
     * Returns `true` if this instance holds a failure.
     */
    public fun i(): Boolean = a is b

    // value & exception retrieval

    /**
     * Returns the held value, or `null` if this instance holds a failure.
     */
    public inline fun f(): T? =
        when {
            // Failure is checked first because a success may hold null. A null result alone
            // therefore does not tell success from failure.
            i() -> null
            else -> a as T
        }

    /**
     * Returns the held [Throwable], or `null` if this instance holds a successful value.
     */
    public fun e(): Throwable? =
        when (a) {
            is b -> a.a
            else -> null
        }

    public override fun toString(): String =
        when (a) {
            is b -> a.toString()
            else -> "Success($a)"
        }

    // companion with constructors

    /**
     * Factory functions for successful and failed instances.
     */
    public companion object {
        /**
         * Returns an instance that holds the given [value] as successful value.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName(name = "success")
        public inline fun <T> b(value: T): oz4<T> =
            oz4(value)

        /**
         * Returns an instance that holds the given [exception] as failure.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName(name = "failure")
        public inline fun <T> a(exception: Throwable): oz4<T> =
            oz4(oz4.b(exception))
    }

    /**
     * Only b marks a failure, so a Throwable passed to b(value) as a value still counts as a
     * success.
     */
    @PublishedApi
    internal class b(
        @JvmField
        val a: Throwable
    ) : Serializable {
        /**
         * Equality and hash both come from the held Throwable, so they stay consistent.
         */
        override fun equals(other: Any?): Boolean = other is b && a == other.a
        override fun hashCode(): Int = a.hashCode()
        override fun toString(): String = "Failure($a)"
    }
}
