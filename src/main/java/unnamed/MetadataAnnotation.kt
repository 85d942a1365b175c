/*
 * Runtime-retained marker for annotation classes; SinceKotlinVersion carries it.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
internal annotation class MetadataAnnotation
