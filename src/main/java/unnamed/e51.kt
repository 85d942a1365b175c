/*
 * Cancellation handler that calls h on the held w41 for any cause, including null.
 */
package unnamed

internal class e51(private val a: w41) : d10() {
    override fun c(cause: Throwable?) {
        a.h()
    }

    override fun invoke(cause: Throwable?) {
        c(cause)
    }

    /**
     * Labels the handler as DisposeOnCancel together with the held w41.
     */
    override fun toString() = "DisposeOnCancel[$a]"
}
