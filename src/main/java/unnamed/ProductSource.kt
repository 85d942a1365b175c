/*
 * Declares an annotatable source contract with an enabled check, an optional header and an item
 * list.
 */
package unnamed

interface ProductSource : Annotatable {
    fun isEnabled(): Boolean

    @SinceVersion(version = "1.1")
    val header: ApiMarker2?

    @SinceVersion(version = "1.1")
    val items: List<SourceItem>
}
