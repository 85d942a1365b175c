@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.internal.InlineOnly

/**
 * Closes this resource; if [originalException] is set, a failure while closing is added to it as suppressed.
 */
@SinceKotlin("1.2")
@PublishedApi
internal fun AutoCloseable?.closeSafely(originalException: Throwable?) {
    if (this == null) return

    // With no earlier failure, an exception from close() propagates as is.
    if (originalException == null) {
        close()
        return
    }

    try {
        close()
    } catch (closeException: Throwable) {
        // The block's exception stays the one thrown, and the close failure is only attached to
        // it.
        originalException.addSuppressed(closeException)
    }
}

/**
 * Runs [block] on this resource and closes it afterwards, also when [block] fails.
 */
@SinceKotlin("1.2")
@InlineOnly
public inline fun <T : AutoCloseable?, R> T.useResource(block: (T) -> R): R {
    var result: R
    var throwable: Throwable? = null
    try {
        result = block(this)
    } catch (e: Throwable) {
        throwable = e
        throw  e
    } finally {
        // Runs on both success and failure, passing the block's exception if there was one.
        this.closeSafely(throwable)
    }
    return result
}
