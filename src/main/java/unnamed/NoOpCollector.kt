/*
 * Drops every emitted value, so collecting a flow just runs it.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

object NoOpCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
    }
}
