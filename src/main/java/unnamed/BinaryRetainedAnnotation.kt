package unnamed

/**
 * Binary retained annotation class.
 */
@Retention(value = AnnotationRetention.BINARY)
@Target(allowedTargets = AnnotationTarget.CLASS)
annotation class BinaryRetainedAnnotation
