/*
 * Resumes a DispatchedTask's continuation according to an integer mode. Dispatched modes go
 * through the continuation's dispatcher when it needs dispatching, and otherwise run on the
 * thread's unconfined event loop. Every other case resumes in place with the task's taken state.
 * The event-loop helpers raise the loop's unconfined use count around the resume, drain queued
 * unconfined events, and pass any throwable to handleFatalException.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal fun <T> DispatchedTask<T>.dispatchResume(mode: Int) {
  val delegate: Continuation<T> = this.delegate
  val resumeMode: Int = this.resumeMode
  // Dispatch happens only when mode is atomic-default or cancellable, the delegate is a
  // DispatchedContinuation, and mode and resumeMode agree on cancellability. For example, mode 1
  // with resumeMode 0 falls to the else branch and resumes cancellably in place.
  if (
      isDispatchedMode(mode) && delegate is DispatchedContinuation<*> &&
          isCancellableMode(mode) == isCancellableMode(resumeMode)
  ) {
    val dispatcher: CoroutineDispatcher = (delegate as DispatchedContinuation<T>).dispatcher
    val context: CoroutineContext = delegate.context
    if (dispatcher.isDispatchNeeded(context)) {
      dispatcher.dispatch(context, this)
    } else {
      this.resumeInEventLoop()
    }
  } else {
    this.resumeWithMode(delegate, mode)
  }
}

internal fun <T> DispatchedTask<T>.resumeWithMode(continuation: Continuation<T>, mode: Int): Unit {
  val state: Any? = this.takeState()
  val exception: Throwable? = this.getExceptionalResult(state)
  // A non-null exceptional result becomes a failure; otherwise the state is unwrapped as the
  // success value.
  val result: Result<T> = if(exception != null) { Result.failure(exception) } else { Result.success(this.getSuccessfulResult(state)) }
  when(mode) {
    MODE_ATOMIC_DEFAULT -> {
      continuation.resumeWith(result)
    }
    MODE_CANCELLABLE -> {
      continuation.resumeCancellable(result)
    }
    // Direct mode requires a DispatchedContinuation and resumes its inner continuation with the
    // thread context installed, restoring the old value in finally.
    MODE_DIRECT -> {
      val d: DispatchedContinuation<T> = continuation as DispatchedContinuation<T>
      val context: CoroutineContext = d.context
      val oldValue: Any? = prepareThreadContext(context, d.countOrElement)
      try {
        d.continuation.resumeWith(result = result)
      } finally {
        updateThreadContext(context, oldValue)
      }
    }
    else -> error("Invalid mode $mode")
  }
}

internal fun isDispatchedMode(mode: Int): Boolean = mode == MODE_ATOMIC_DEFAULT || mode == MODE_CANCELLABLE

internal fun isCancellableMode(mode: Int): Boolean = mode == MODE_CANCELLABLE

internal fun <T> DispatchedTask<T>.resumeInEventLoop() {
  val eventLoop: EventLoop = ThreadLocalEventLoop.eventLoop
  // If an unconfined loop is already running, the task is queued on it instead of nesting another
  // resume.
  if (eventLoop.isUnconfinedLoopActive()) {
    eventLoop.dispatchUnconfined(task = this)
  } else {
    eventLoop.incrementUseCount(unconfined = true)
    try {
      resumeWithMode(continuation = this.delegate, mode = MODE_DIRECT)
      while(eventLoop.processUnconfinedEvent()) {
      }
    } catch(e: Throwable) {
      handleFatalException(exception = e, finallyException = null)
    } finally {
      eventLoop.decrementUseCount(unconfined = true)
    }
  }
}

internal const val MODE_ATOMIC_DEFAULT: Int = 0

internal const val MODE_CANCELLABLE: Int = 1

internal const val MODE_DIRECT: Int = 2

internal fun <T> Continuation<T>.resumeWithException(exception: Throwable): Unit {
  resumeWith(result = Result.failure(exception = exception))
}

internal inline fun DispatchedTask<*>.runUnconfinedEventLoop(eventLoop: EventLoop, block: Function0<Unit>): Unit {
  eventLoop.incrementUseCount(unconfined = true)
  try {
    block()
    while(eventLoop.processUnconfinedEvent()) {
    }
  } catch(e: Throwable) {
    handleFatalException(exception = e, finallyException = null)
  } finally {
    eventLoop.decrementUseCount(unconfined = true)
  }
}
