/*
 * Checks whether a thread is a coroutine scheduler worker, and whether it is a worker in the
 * CPU_ACQUIRED state.
 */
package unnamed

@JvmName("isSchedulerWorker")
internal fun isSchedulerWorker(thread: Thread): kotlin.Boolean { return thread is CoroutineScheduler.Worker }

@JvmName("mayNotBlock")
internal fun mayNotBlock(thread: Thread): kotlin.Boolean {
    return thread is CoroutineScheduler.Worker && thread.state == CoroutineScheduler.WorkerState.CPU_ACQUIRED
}
