/*
 * Exposes a ValueMap's values as a live mutable collection. Reads, clear and single removals go
 * straight to the backing map. Adding throws UnsupportedOperationException.
 */
package unnamed

class MapValuesView<V>(val backing: ValueMap<*, V>) : AbstractMutableCollection<V>() {
    override val size: Int get() = backing.size

    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean {
        return backing.containsValue(element)
    }

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<V> {
        return backing.P()
    }

    override fun remove(element: V): Boolean {
        return backing.O(element)
    }

    /**
     * Calls backing.l() before the inherited bulk removal, which walks iterator() and removes
     * through it.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.l()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.l()
        return super.retainAll(elements)
    }
}
