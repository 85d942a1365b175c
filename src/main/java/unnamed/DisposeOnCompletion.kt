package unnamed

/**
 * Completion node that releases the given handle once the job completes.
 */
class DisposeOnCompletion(
    job: zm2,
    private val handle: ClickListener
) : JobNodeHandler<zm2>(job) {
    /**
     * Runs the handle whether the job ends normally or with e.
     */
    override fun handleCompletion(e: Throwable?) = handle.run() 
   
    override fun toString(): String = "DisposeOnCompletion[$handle]"
}
