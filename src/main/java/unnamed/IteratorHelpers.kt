/*
 * Iterator extensions in a companion: forEach drains the iterator through the operation, withIndex
 * wraps it in IndexedIterator, and asIteratorOf returns it unchanged.
 */
package unnamed

public open class IteratorHelpers : CollectionsBase() {
    companion object {
        @JvmStatic
        public inline fun <T> Iterator<T>.forEach(operation: (T) -> Unit) {
            while (hasNext()) operation(this.next())
        }
        @JvmStatic
        public fun <T> Iterator<T>.withIndex(): Iterator<IndexedValue<T>> =
                IndexedIterator(this)

        @JvmStatic
        @InlineOnly
        public inline fun <T> Iterator<T>.asIteratorOf(): Iterator<T> = this

    }
}
