/*
 * A hook for timing, pausing, thread-start and allocation tracking, and Runnable wrapping.
 */
package unnamed

interface TaskHook {
    fun getCpuTime(): Long
    fun getThreadTime(): Long
    fun pause()
    fun resume()
    fun onThreadStart(thread: Thread)
    fun recordAllocation(allocation: Any, size: Long)
    fun start()
    fun stop()
    fun wrapRunnable(block: Runnable): Runnable
}
