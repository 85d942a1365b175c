/*
 * Keeps HeapNode elements in an array-backed min-heap ordered by compareTo. Each node stores its
 * heap link and slot index, so a specific node can be removed without searching. push appends a
 * node and sifts it up, and removeAt fills the gap with the last element. swap rewrites both
 * nodes' indices, which keeps each stored index equal to the node's slot. push and the sift
 * helpers take no lock; the synchronized entry points hold the heap's monitor.
 */
package unnamed

/**
 * 简单的最小堆实现，支持按元素移除、线程安全等操作。
 */
@Suppress("UNCHECKED_CAST")
open class BinaryHeap<T> where T : HeapNode, T : Comparable<T> {

    /**
     * Allocated on the first push with 4 slots; slots at or past size are kept null.
     */
    internal var items: Array<T?>? = null

    @Volatile
    private var _size: Int = 0

    var size: Int
        get() = _size
        set(value) {
            _size = value
        }

    fun push(node: T) {
        node.heap = this
        val array = ensureCapacity()
        val index = size
        _size = index + 1
        array[index] = node
        node.setIndex(index)
        siftUp(index)
    }

    fun pushSynchronized(node: T) = synchronized(this) {
        push(node)
    }

    /**
     * The predicate sees the current minimum, or null when the heap is empty, and the push runs
     * under the same lock, so no other synchronized call can change the top in between.
     */
    fun pushIf(node: T, predicate: (T?) -> Boolean): Boolean {
        synchronized(this) {
            return if (predicate(peek())) {
                push(node)
                true
            } else false
        }
    }

    /**
     * Unlinks each live node first, so a later remove of one of them returns false.
     */
    fun clear() {
        synchronized(this) {
            items?.let { arr ->
                for (i in 0 until size) arr[i]?.let { it.heap = null; it.setIndex(-1) }
            }
            items?.fill(null)
            _size = 0
        }
    }

    /**
     * 查看堆顶元素（最小值）。
     */
    fun peek(): T? = items?.get(0)

    val isEmpty: Boolean
        get() = size == 0

    /**
     * 线程安全的查看堆顶元素。
     */
    fun peekSynchronized(): T? = synchronized(this) { peek() }

    /**
     * Doubles when full, e.g. size 4 in a 4-slot array yields an 8-slot copy.
     */
    internal fun ensureCapacity(): Array<T?> {
        val array = items
        if (array == null) {
            val newArray = arrayOfNulls<HeapNode>(4) as Array<T?>
            items = newArray
            return newArray
        } else if (size >= array.size) {
            val newArray = array.copyOf(size * 2)
            items = newArray
            return newArray
        }
        return array
    }

    /**
     * 尝试移除特定元素。
     */
    fun remove(node: T): Boolean = synchronized(this) {
        // A node with no heap link counts as absent; otherwise its stored index locates it
        // directly.
        if (node.heap == null) return false
        removeAt(node.getIndex())
        return true
    }

    @Suppress("NAME_SHADOWING")
    internal fun removeAt(index: Int): T {
        val items = items!!
        // After the decrement, size is the last slot, whose element fills the gap: with 5
        // elements, removeAt(1) swaps slots 1 and 4, then sifts up if smaller than slot 0, else
        // down.
        _size = size - 1
        if (index < size) {
            swap(index, size)
            val parent = (index - 1) / 2
            if (index > 0 && items[index]!! < items[parent]!!) {
                swap(index, parent)
                siftUp(parent)
            } else {
                siftDown(index)
            }
        }
        // The removed node now sits in the last slot and is unlinked; clearing the slot keeps peek
        // null once the heap is empty.
        val result = items[size]!!
        result.heap = null
        result.setIndex(-1)
        items[size] = null
        return result
    }

    fun pollIf(predicate: (T?) -> Boolean): T? = synchronized(this) {
        val result = peek()
        if (result == null) return null
        return if (predicate(result)) removeAt(0) else null
    }

    /**
     * 移除并返回最小元素。
     */
    fun poll(): T? = synchronized(this) {
        return if (size > 0) removeAt(0) else null
    }

    @Suppress("NAME_SHADOWING")
    internal fun siftDown(index: Int) {
        var index = index
        while (true) {
            // Children of slot i are 2i+1 and 2i+2, e.g. slot 1 checks 3 and 4, and the smaller
            // child is taken.
            var next = index * 2 + 1
            if (next >= size) break
            val items = items!!
            if (next + 1 < size && items[next + 1]!! < items[next]!!) {
                next++
            }
            if (items[index]!! <= items[next]!!) break

            swap(index, next)
            index = next
        }
    }

    @Suppress("NAME_SHADOWING")
    internal fun siftUp(index: Int) {
        var index = index
        while (index > 0) {
            val items = items!!
            val parent = (index - 1) / 2
            // Parent of slot i is (i-1)/2, e.g. 5 to 2; equal keys stop the climb.
            if (items[parent]!! <= items[index]!!) break

            swap(index, parent)
            index = parent
        }
    }

    internal fun swap(i: Int, j: Int) {
        val items = items!!
        val tmp = items[j]!!
        val tmp2 = items[i]!!
        items[i] = tmp
        items[j] = tmp2
        tmp.setIndex(i)
        tmp2.setIndex(j)
    }
}
