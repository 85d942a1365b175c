/*
 * Supplies zero-length typed arrays by casting an empty nullable array to Array<T>.
 */
package unnamed

@PublishedApi
internal object EmptyArrays {
    @Suppress("UNCHECKED_CAST")
    @PublishedApi
    @JvmStatic
    internal inline fun <reified T> empty(): Array<T> = arrayOfNulls<T>(0) as Array<T>
}
