/*
 * Suspending lambda that emits the given value into the supplied FlowCollector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

val emitter: suspend (FlowCollector<Any?>, Any?) -> Unit = { it, value -> it.emit(value) }
