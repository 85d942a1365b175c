/*
 * Starts suspend blocks directly in the calling thread without dispatching. There are four
 * variants, with or without a receiver and with or without switching the thread context. All of
 * them go through startDirectly, which passes a thrown exception or an immediate result to the
 * completion and does nothing more when the block suspends. runInScope and
 * runInScopeCatchingCancel start an AbstractCoroutine, run the block with that coroutine as its
 * completion and store an immediate result through makeCompletingOnce. They return
 * COROUTINE_SUSPENDED while the result is still pending.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Starts the block at once in the caller's thread, inside the thread context of the completion.
fun <T> (suspend () -> T).startCoroutineWithGivenContext(completion: Continuation<T>) {
	startDirectly(completion) { actualCompletion ->
		val context = completion.context
		// The previous value is kept so the finally block can restore the caller's thread state
		// even when the block throws.
		val oldValue = updateThreadContext(context, null)
		try {
			startCoroutineUninterceptedOrReturn(actualCompletion)
		} finally {
			restoreThreadContext(context, oldValue)
		}
	}
}

fun <R, T> (suspend R.() -> T).startCoroutineWithGivenContextAndReceiver(receiver: R,
																		 completion: Continuation<T>) {
	startDirectly(completion) { actualCompletion ->
		val context = completion.context
		val oldValue = updateThreadContext(context, null)
		try {
			startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
		} finally {
			restoreThreadContext(context, oldValue)
		}
	}
}

/**
 * Same as startCoroutineWithGivenContext, but the thread context is left untouched.
 */
fun <T> (suspend () -> T).startCoroutineUnintercepted(completion: Continuation<T>) {
	startDirectly(completion) { actualCompletion ->
		startCoroutineUninterceptedOrReturn(actualCompletion)
	}
}

fun <R, T> (suspend R.() -> T).startCoroutineUninterceptedWithReceiver(receiver: R,
																	   completion: Continuation<T>) {
	startDirectly(completion) { actualCompletion ->
		startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
	}
}

// Runs the block and resumes the completion with its result unless it suspended.
private inline fun <T> startDirectly(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
	// The completion returned by the probe is the one handed to the block and resumed afterwards.
	val actualCompletion = probeCoroutineCreated(completion)
	val value =
		try {
			block(actualCompletion)
		} catch (e: Throwable) {
			// A throw during the synchronous part goes to the completion, not to the caller, and
			// the return skips the resume below.
			actualCompletion.resumeWithException(e)
			return
		}
	// When the block suspended it resumes the completion itself later, so resuming here as well
	// would resume it twice.
	if (value !== COROUTINE_SUSPENDED) {
		@Suppress("UNCHECKED_CAST")
		actualCompletion.resume(value as T)
	}
}

fun <T, R> AbstractCoroutine<T>.runInScope(receiver: R, block: suspend R.() -> T): Any? {
	start()
	// The predicate accepts every cause, so any failure, including this scope's own cancellation,
	// is rethrown to the caller.
	return runCatchingWithPredicate({ true }) {
		block.startCoroutineUninterceptedOrReturn(receiver, this)
	}
}

fun <T, R> AbstractCoroutine<T>.runInScopeCatchingCancel(receiver: R, block: suspend R.() -> T): Any? {
	start()
	// A JobCancellationException whose job is this very coroutine is not rethrown; any other
	// cause, including another job's cancellation, is.
	return runCatchingWithPredicate({ cause -> !(cause is JobCancellationException && cause.job === this) }) {
		block.startCoroutineUninterceptedOrReturn(receiver, this)
	}
}

// Completes the scope with the block's result; a failed final state is rethrown when shouldRethrow accepts its cause.
private inline fun <T> AbstractCoroutine<T>.runCatchingWithPredicate(shouldRethrow: (Throwable) -> Boolean,
																	 block: () -> Any?): Any? {
	val result = try {
		block()
	} catch (e: Throwable) {
		// A thrown exception is wrapped as a failed state, so it goes through makeCompletingOnce
		// like a normal value.
		AbstractCancellable(e)
	}
	if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
	val state = makeCompletingOnce(result)
	// RETRY is reported to the caller as suspension, which leaves the coroutine to finish later.
	if (state === CoroutineState.RETRY) return COROUTINE_SUSPENDED
	return if (state is AbstractCancellable) {
		val cause = state.cause
		if (shouldRethrow(cause)) throw state.cause
		// When the cause is not rethrown, an exception the block itself threw is still thrown.
		// Only a normal block value is returned in spite of the failed state.
		if (result is AbstractCancellable) throw result.cause
		result
	} else {
		// A state that did not fail is unboxed into the plain value returned to the caller.
		CoroutineState.unbox(state)
	}
}
