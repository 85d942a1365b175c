package unnamed

/**
 * Marker annotation for functions and constructors.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class FunctionTargetAnnotation
