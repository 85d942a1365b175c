/*
 * Runtime-retained marker that may be placed only on annotation classes.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
internal annotation class RuntimeAnnotationMarker
