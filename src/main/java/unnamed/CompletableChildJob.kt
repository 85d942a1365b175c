/*
 * A job that finishes on demand: complete ends it with Unit, and completeExceptionally wraps the
 * throwable before ending it, both through makeCompleting. During construction it attaches to its
 * parent and caches whether any ancestor reports completed children.
 */
package unnamed

internal open class CompletableChildJob(parent: Job?) : JobBase(true), Completable {
    init {
        initParent(parent)
    }

    /**
     * Computed once and never refreshed. Initializers run in declaration order, so initParent in
     * the init block above has already run when this lookup happens.
     */
    private val childrenCompleted = computeChildrenCompleted()

    override fun complete() = makeCompleting(Unit)

    override fun completeExceptionally(exception: Throwable): Boolean =
        makeCompleting(AbstractCancellable(exception))

    // walks up the parent chain until a job reports completed children
    private fun computeChildrenCompleted(): Boolean {
        // A node that is not a child handle, or a parent that is not a JobBase, ends the walk with
        // false.
        val child = node as? ChildHandleNode ?: return false
        var parentJob = child.job as? JobBase ?: return false
        while (true) {
            if (parentJob.isChildrenCompleted) return true
            // otherwise try next parent up the chain
            val parentChild = parentJob.node as? ChildHandleNode ?: return false
            parentJob = parentChild.job as? JobBase ?: return false
        }
    }

    override val isChildrenCompleted: Boolean get() = childrenCompleted
    override val isInternalJob: Boolean get() = true
}
