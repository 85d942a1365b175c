/*
 * Holds a one-shot decision: the first value stored by compare-and-set into _consensus wins, and
 * every later decide returns it. propose calls prepare only while undecided, then passes the
 * result to afterDecide every time.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class Consensus<T> : LockFreeNode() {
    /**
     * Holds the NoValue sentinel until decided; decisionUpdater finds this field by its name
     * string.
     */
    @Volatile
    private var _consensus: Any? = NoValue

    override fun asNode(): Consensus<*> = this

    val isDecided: Boolean get() = _consensus !== NoValue

    @Suppress("UNCHECKED_CAST")
    override fun propose(affected: Any?): Any? {
        var decision = _consensus
        if (decision === NoValue) decision = decide(prepare(affected as T))
        afterDecide(affected as T, decision)
        return decision
    }

    open val chooseDelay: Long get() = 0

    /**
     * Whether this CAS wins or loses, the stored winner comes back, so racing callers all get the
     * same value.
     */
    fun decide(decision: Any?): Any? {
        // already decided
        val current = _consensus
        if (current !== NoValue) return current
        // decide
        if (decisionUpdater.compareAndSet(this, NoValue, decision)) return decision
        return _consensus
    }

    abstract fun prepare(affected: T): Any?
    abstract fun afterDecide(affected: T, failure: Any?) // failure: the value returned by decide

    companion object {
        @JvmField
        val decisionUpdater = AtomicReferenceFieldUpdater.newUpdater<Consensus<*>, Any>(Consensus::class.java, Any::class.java, "_consensus")
    }
}
