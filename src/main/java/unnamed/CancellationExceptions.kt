/*
 * Builds a CancellationException with a given message and cause, and exposes addSuppressed as a
 * Throwable extension.
 */
package unnamed

import java.util.concurrent.CancellationException

fun createCancellationException(message: String?, cause: Throwable?): CancellationException = CancellationException(message).apply { initCause(cause) }

fun Throwable.addSuppressedThrowable(other: Throwable) {
    addSuppressed(other)
}
