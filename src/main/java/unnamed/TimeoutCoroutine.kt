package unnamed

internal class TimeoutCoroutine<U, T: U>(
    @JvmField val timeMillis: Long,
    uCont: Continuation<U>
) : AbstractCoroutine<T>(uCont.context, uCont), Runnable {
    override fun run() { // the time limit has elapsed: cancel with a timeout exception
        cancelCoroutine(Timeouts.timeoutException(timeMillis, this))
    }

    /**
     * Appends the limit to the debug name, e.g. "(timeMillis=500)".
     */
    override fun nameString(): String = super.nameString() + "(timeMillis=$timeMillis)"
}
