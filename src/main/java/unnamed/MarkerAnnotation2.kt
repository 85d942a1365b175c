/*
 * A documented annotation that can go only on other annotation classes and is kept in binaries.
 */
package unnamed

@MustBeDocumented
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class MarkerAnnotation2
