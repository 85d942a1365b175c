/*
 * A coroutine that forwards to a channel. On cancellation, a null cause stays null and a
 * CancellationException passes through. Any other cause is wrapped as "<simple name> was
 * cancelled" before the channel is cancelled.
 */
package unnamed

import java.util.concurrent.CancellationException

open class ChannelCoroutine2<E>(
    parentContext: CoroutineContext,
    channel: Channel<E>,
    active: Boolean) : ForwardingChannel<E>(parentContext, channel, active), ChannelSource<E>
{
    override fun cancelInternal(cause: Throwable?) {
        val cause2 = cause?.let {
            it as? CancellationException ?: createCancellationException("${DebugStrings.classSimpleName(this)} was cancelled", it)
        }
        channelDelegate.cancel(cause2)
    }
    override fun handleJobException(exception: Throwable): Boolean {
        ExceptionUtil.handleCoroutineException(context, exception)
        return true
    }
}
