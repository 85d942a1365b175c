/*
 * Routes clock reads, thread parking, unparking, task wrapping and lifecycle callbacks through an
 * optional TaskHook. Each method copies hook into a local once and uses that copy for both the
 * null check and the call. With a hook set, the call goes to it instead of the System or
 * LockSupport call. Without a hook, the lifecycle methods do nothing.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

object RuntimeHooks {

    /**
     * Null makes every method use the plain system call or do nothing.
     */
    var hook: TaskHook? = null

    fun currentMillis(): Long {
        val r = hook
        if (r != null) {
            return r.getCpuTime()
        }
        return System.currentTimeMillis()
    }

    fun nanoTime(): Long {
        val r = hook
        if (r != null) {
            return r.getThreadTime()
        }
        return System.nanoTime()
    }

    /**
     * With a hook set, the call is handed to it and the thread is not parked.
     */
    fun parkNanos(o: Any, l: Long) {
        val r = hook
        if (r != null) {
            r.recordAllocation(o, l)
            return
        }
        LockSupport.parkNanos(o, l)
    }

    fun onStart() {
        val r = hook
        if (r != null) {
            r.pause()
        }
    }

    fun onYield() {
        val r = hook
        if (r != null) {
            r.stop()
        }
    }

    fun onIdle() {
        val r = hook
        if (r != null) {
            r.resume()
        }
    }

    /**
     * With a hook set, the thread is handed to it and LockSupport.unpark is not called.
     */
    fun unpark(thread: Thread) {
        val r = hook
        if (r != null) {
            r.onThreadStart(thread)
            return
        }
        LockSupport.unpark(thread)
    }

    fun onStop() {
        val r = hook
        if (r != null) {
            r.start()
        }
    }

    fun wrapTask(block: Runnable): Runnable {
        val r = hook
        // Without a hook, or when wrapRunnable yields null, block is returned as is.
        return r?.wrapRunnable(block) ?: block
    }
}
