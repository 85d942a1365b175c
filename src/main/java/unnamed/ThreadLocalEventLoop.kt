/*
 * Makes event loops bound to the calling thread; with no current loop, the next event time is
 * Long.MAX_VALUE.
 */
package unnamed

internal fun createEventLoop(): EventLoop {
    return ThreadEventLoop(Thread.currentThread())
}

internal fun getNextEventTime(): Long {
    val eventLoop = ThreadLocalHolder.currentOrNull()
    return eventLoop?.nextEventTime() ?: Long.MAX_VALUE
}
