package unnamed

/**
 * Marker annotation for constructors, functions and properties.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
@SinceKotlin("1.7")
internal annotation class FunctionOnlyMarker
