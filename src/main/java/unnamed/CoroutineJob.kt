/*
 * Declares an internal Job extension that exposes the cancellation exception; the error-level
 * deprecation turns any use into a compile error.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

@InternalApi
@Deprecated(
    "This is internal API and may be removed in the future releases",
    level = DeprecationLevel.ERROR
)
interface CoroutineJob : Job {
    /**
     * Returns the cancellation exception of this job.
     */
    @InternalApi
    public fun getCancellationCause(): CancellationException
}
