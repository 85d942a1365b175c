/*
 * A Runnable that forwards to run and orders itself for a BinaryHeap by time, then by count. For
 * example, two items at time 5 with counts 1 and 2 sort count 1 first.
 */
package unnamed

class TimedRunnable(
    val run: Runnable,
    val count: Long = 0,
    @JvmField val time: Long = 0,
) : Comparable<TimedRunnable>, Runnable, HeapNode {

    override var heap: BinaryHeap<*>? = null
    override var index: Int = 0

    override fun compareTo(other: TimedRunnable): Int {
        var compare = time.compareTo(other.time)
        if (compare == 0) {
            compare = count.compareTo(other.count)
        }
        return compare
    }

    override fun run() {
        this.run.run()
    }

    override fun toString(): String = "TimedRunnable(time=$time, run=$run)"
}
