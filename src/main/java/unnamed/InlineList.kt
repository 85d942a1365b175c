/*
 * Stores zero, one or many elements in a single field: null means empty, a bare element means one,
 * and an ArrayList is used once a second element is added.
 */
package unnamed

@Suppress("INLINE_CLASS_DEPRECATED")
@JvmInline
internal value class InlineList<E>(@PublishedApi internal val holder: Any? = null) {
    inline fun forEachElement(action: (E) -> Unit) {
        if (holder == null) return
        if (holder !is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            action.invoke(holder as E)
            return
        }
        // Iterates from last to first, so elements are visited in reverse insertion order.
        for (index in holder.size - 1 downTo 0) {
            @Suppress("UNCHECKED_CAST")
            action.invoke(holder[index] as E)
        }
    }

    /**
     * Callers must keep the returned value, because the empty and single-element cases produce a
     * new holder.
     */
    fun addElement(element: E): InlineList<E> {
        if (holder == null) return InlineList(element)
        if (holder !is ArrayList<*>) {
            val newHolder = ArrayList<Any?>(4)
            newHolder.add(holder)
            newHolder.add(element)
            return InlineList(newHolder)
        }
        @Suppress("UNCHECKED_CAST")
        (holder as ArrayList<Any?>).add(element)
        return InlineList(holder)
    }
}
