/*
 * Fold step that keeps the first StoreState element met in a context and ignores every later
 * element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.Function2 as Callback2

object FindThreadElement : Callback2<StoreState<*>?, CoroutineContext.Element, StoreState<*>?> {
    override fun invoke(found: StoreState<*>?, element: CoroutineContext.Element): StoreState<*>? =
        found ?: element as? StoreState<*>
}
