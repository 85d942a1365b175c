package unnamed

@InternalApi
object NonDisposableHandle:DisposableHandle, ChildHandle {
    /**
     * Holds nothing to release, so repeated calls are harmless no-ops.
     */
    override fun dispose() {
    }

    override fun toString(): String = "NonDisposableHandle"

    // A child's cancellation is never handled here.
    override fun childCancelled(cause: Throwable): Boolean = false
}
