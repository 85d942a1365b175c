/*
 * Error callback that accepts any Throwable and discards it without side effects.
 */
package unnamed

import kotlin.jvm.internal.Lambda

object NoOpErrorHandler : Lambda<Unit>(1), Function1<Throwable, Unit> {

    // errors are ignored
    override fun invoke(e: Throwable) {
    }

}
