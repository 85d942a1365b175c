/*
 * Sends an element from code that cannot suspend. It tries trySend first, and otherwise blocks the
 * thread on send.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

@Throws(InterruptedException::class)
public fun <E> SendChannel<E>.sendBlocking(element: E) {
    if (trySend(element).isSuccess) {
        return
    }
    runBlocking { send(element) }
}
