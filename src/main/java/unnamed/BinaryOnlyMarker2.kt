/*
 * Declares an internal marker annotation stored in compiled binaries but not visible to
 * reflection.
 */
package unnamed

@Retention(AnnotationRetention.BINARY)
@SinceKotlin("1.2")
internal annotation class BinaryOnlyMarker2
