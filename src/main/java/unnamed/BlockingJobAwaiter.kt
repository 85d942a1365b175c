/*
 * Lets cancellation of job interrupt the thread that created this object, and lets that thread
 * detach later without keeping a stray interrupt. register installs this object as a cancelling
 * handler on job, and invoke and await then race from NEW with compare-and-set on _state, so only
 * one of them wins. If invoke wins, it interrupts the thread and passes through CANCELLING to
 * CANCELLED, and await then clears the flag. If await wins, it disposes the handler and later
 * invokes return at once.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

@OptIn(InternalCoroutinesApi::class)
class BlockingJobAwaiter(private val job: Job) : (Throwable?) -> Unit {
    companion object {
        private val stateUpdater = AtomicIntegerFieldUpdater.newUpdater(BlockingJobAwaiter::class.java, "_state")
    }

    private val thread = Thread.currentThread()
    private var disposableHandle: DisposableHandle? = null
    @Volatile private var _state = 0 // 0 -- NEW, 1 -- AWAITING, 2 -- CANCELLING, 3 -- CANCELLED

    fun await() {
        loop@ while (true) {
            when (val state = _state) {
                0 -> { // NEW
                    if (stateUpdater.compareAndSet(this, 0, 1)) break@loop
                }
                // Waiting for invoke to reach 3 makes sure the interrupt has been sent before
                // await clears it.
                2 -> continue@loop // CANCELLING -- spin
                3 -> { // CANCELLED
                    Thread.interrupted() // clear interruption status
                    return
                }
                else -> unexpectedState(state)
            }
        }
        // 1 -- AWAITING
        disposableHandle?.dispose()
    }

    private fun unexpectedState(state: Int): Nothing = error("Illegal state $state")

    override fun invoke(cause: Throwable?) {
        loop@ while (true) {
            when (val state = _state) {
                0 -> { // NEW
                    if (stateUpdater.compareAndSet(this, 0, 2)) break@loop
                }
                1, 2, 3 -> return
                else -> unexpectedState(state)
            }
        }
        // 2 -- CANCELLING
        thread.interrupt()
        _state = 3 // -> CANCELLED
    }

    fun register() {
        // With invokeImmediately, a job that is already cancelling calls invoke right here on this
        // thread.
        disposableHandle = job.invokeOnCompletion(onCancelling = true, invokeImmediately = true, handler = this)
        loop@ while (true) {
            when (val state = _state) {
                0 -> { // NEW
                    if (stateUpdater.compareAndSet(this, 0, 0)) break@loop
                }
                2, 3 -> return
                else -> unexpectedState(state)
            }
        }
    }
}
