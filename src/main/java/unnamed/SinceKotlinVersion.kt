/*
 * Binary-retained, documented annotation for classes, constructors, functions and properties.
 */
package unnamed

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
@SinceKotlin("1.1")
@MetadataAnnotation
public annotation class SinceKotlinVersion
