/*
 * Any call to throwNotSupported throws UnsupportedOperationException.
 */
package unnamed

fun throwNotSupported(): Nothing = notSupported()

private fun notSupported(): Nothing {
    throw UnsupportedOperationException("Not supported for local property reference.")
}
