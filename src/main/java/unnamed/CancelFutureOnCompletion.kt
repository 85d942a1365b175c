package unnamed

import java.util.concurrent.Future

/**
 * Cancels a specified [future] when this job is completed.
 */
class CancelFutureOnCompletion(
    job: Job,
    private val future: Future<*>
) : JobNodeHandler<Job>(job) {
    override fun onCancellation(e: Throwable?) {
        // Passes false, so a task that is already running is not interrupted; it is only kept from
        // starting.
        future.cancel(false)
    }

    override fun invoke(cause: Throwable?) {
        onCancellation(cause)
    }

    override fun toString(): String = "CancelFutureOnCompletion[$future]"
}
