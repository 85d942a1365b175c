package unnamed

/**
 * Binary retained annotation class.
 */
@Retention(value = AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class BinaryRetainedAnnotation
