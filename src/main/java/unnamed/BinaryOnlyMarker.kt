package unnamed

// Marker annotation kept in class files only, not visible at runtime.
@SinceKotlin("1.3")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
internal annotation class BinaryOnlyMarker
