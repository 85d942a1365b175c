package unnamed

/**
 * Runs [block]; a thrown exception is passed to [completion] as a failure.
 */
inline fun a(completion: ln0<*>, block: () -> Unit) {
    // Any Throwable from block, including Errors, is passed to completion as a failure instead of
    // propagating to the caller.
    try {
        block()
    } catch (e: Throwable) {
        completion.p(oz4.a(e))
    }
}

/**
 * Resumes the intercepted [continuation] with success; a failure while doing so goes to [failureCompletion].
 */
fun b(continuation: ln0<Unit>, failureCompletion: ln0<*>) =
    a(failureCompletion) {
        e41.f(ql2.d(continuation), oz4.b(Unit))
    }

@el2
fun <T> (suspend () -> T).c(completion: ln0<T>) =
    a(completion) {
        e41.f(ql2.d(ql2.b(this, completion)), oz4.b(Unit))
    }

fun <R, T> (suspend R.() -> T).d(receiver: R, completion: ln0<T>) =
    a(completion) {
        e41.f(ql2.d(ql2.c(this, receiver, completion)), oz4.b(Unit))
    }
