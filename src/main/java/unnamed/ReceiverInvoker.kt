/*
 * Joins two function contracts, adding a three-argument invoke and a callback combining both
 * listener types.
 */
package unnamed

interface ReceiverInvoker<D, E, V> : ReceiverFunction2<D, E, V>, ValueFunction<V> {
    fun invoke(receiver1: D, receiver2: E, value: V)

    val callback: ReceiverInvokerCallback<D, E, V>

    interface ReceiverInvokerCallback<D, E, V> : ValueFunction.ValueFunctionCallback<V>, JumpListener<D, E, V, Unit>
}
