/*
 * Declares an internal, documented type-use annotation kept in binaries but hidden from
 * reflection.
 */
package unnamed

@AnnotationMarker
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.TYPE)
@MustBeDocumented
internal annotation class ApiMarker
