package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.selects.SelectClause0
import kotlinx.coroutines.selects.SelectClause1
import kotlinx.coroutines.selects.SelectClause2

/**
 * Builder of select expression clauses.
 */
public interface SelectBuilder<in R> {
    /**
     * Clause that implements [SelectClause0]; [block] is called when it is selected.
     */
    public operator fun SelectClause0.invoke(block: suspend () -> R)

    /**
     * Clause that implements [SelectClause1]; [block] gets the selected value.
     */
    public operator fun <Q> SelectClause1<Q>.invoke(block: suspend (Q) -> R)

    /**
     * Clause that implements [SelectClause2] and passes `null` as its parameter.
     */
    public operator fun <P, Q> SelectClause2<P?, Q>.invoke(block: suspend (Q) -> R): Unit = invoke(null, block)

    /**
     * Clause that selects the given [block] after a specified timeout passes.
     *
     * @param timeMillis timeout time in milliseconds.
     */
    @ExperimentalCoroutinesApi
    public fun onTimeout(timeMillis: Long, block: suspend () -> R)

    /**
     * Clause that implements [SelectClause2] with the given [param].
     */
    public operator fun <P, Q> SelectClause2<P, Q>.invoke(param: P, block: suspend (Q) -> R)
}
