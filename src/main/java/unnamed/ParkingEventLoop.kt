/*
 * Event loop whose thread comes from the subclass. Delayed resumes go to DefaultExecutor, and
 * unparkIfNeeded wakes the loop thread through timeSource when one is set, otherwise through
 * LockSupport.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

abstract class ParkingEventLoop : EventLoop() {
    fun scheduleResumeAfterDelay(timeMillis: Long, delayedTask: EventLoopBase.DelayedTask) {
        DefaultExecutor.schedule(timeMillis, delayedTask)
    }

    fun unparkIfNeeded() {
        val thread = getThread()
        // A call from the loop thread itself does nothing.
        if (!Thread.currentThread().equals(thread)) {
            val source = timeSource
            if (source != null) {
                source.unpark(thread)
            } else {
                LockSupport.unpark(thread)
            }
        }
    }

    abstract fun getThread(): Thread
}
