/*
 * lq2 joins rq2 and jq2, adding S to set a value on a receiver and b to return its nested a, a
 * two-argument function returning Unit.
 */
package unnamed

interface lq2<T, V> : rq2<T, V>, jq2<V> {
    fun S(receiver: T, value: V)

    fun b(): lq2.a<T, V>

    interface a<T, V> : jq2.a<V>, Function2<T, V, Unit>
}
