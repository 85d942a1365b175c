package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.Function2 as Callback2

// Yields the only StoreState element itself, or the number of such elements when there are several.
object CountAccumulator : Callback2<Any?, CoroutineContext.Element, Any?> {
    /**
     * Other elements pass the value through unchanged. For example, 0 becomes the element, then 2,
     * then 3.
     */
    override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element !is StoreState<*>) return countOrElement
        val count = countOrElement as? Int ?: 1
        return if (count == 0) element else count + 1
    }
}
