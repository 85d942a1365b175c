package unnamed

/**
 * ChildHandleNode is a node that connects a parent job to a child job via a [ChildHandle].
 *
 * When the parent is cancelled, the child is told so, and a cancelled child
 * is reported back to the parent.
 */
class ChildHandleNode(parent: CancellableParentJob, @JvmField val childJob: CancellableChildJob) : CancellingJobNode<CancellableParentJob>(parent), ChildHandle {
    override fun onCancellation(cause: Throwable?) {
        // The child receives the parent job, not the cause.
        childJob.parentCancelled(job)
    }

    override fun toString(): String = "ChildHandle[$childJob]"
    /**
     * The parent job decides; its result is passed back unchanged.
     */
    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)
}
