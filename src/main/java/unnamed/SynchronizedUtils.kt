/*
 * Runs a block while holding the lock object's monitor; the suppressions allow the internal
 * InlineOnly annotation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

open class SynchronizedUtils : UtilsBase() {
    companion object {
        @JvmStatic
        @kotlin.internal.InlineOnly
        public inline fun <R> runSynchronized(lock: Any, block: () -> R): R =
            synchronized(lock) { block() }
    }
}
