/*
 * Declares submitting values, trying submission with another descriptor, and awaiting a result.
 */
package unnamed

internal interface ChannelLike<E> {
    fun submit(value: E)

    fun trySubmit(value: E, otherOp: Descriptor?): ResultToken?

    fun awaitResult(): Any
}
