/*
 * Starts a coroutine that runs block as a producer into a channel of the given capacity, and
 * returns that coroutine as the ReceiveChannel that consumers read from. If onCompletion is given,
 * it is registered before start.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public fun <E> CoroutineScope.produceChannel(context: CoroutineContext = EmptyContext, capacity: Int = 0, start: CoroutineStartMode = CoroutineStartMode.DEFAULT, onCompletion: Function1<Throwable?, Unit>?=null, block: suspend ChannelSource<E>.() -> Unit): ReceiveChannel<E> {
  val nq = this.newCoroutineContext(context)
  val x = ChannelFactory.create<E>(capacity)
  val g=if(start.isLazy)
LazyChannelCoroutine(nq, x, block) else ChannelCoroutine<E>(nq, x, true)
if (onCompletion != null) {
    g.invokeOnCompletion(handler = onCompletion)
}
g.start(start = start, receiver = g, block = block)
  return g
}
