/*
 * Meta-annotation that is documented, kept in binaries and allowed only on annotation classes.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@SinceKotlin("1.1")
annotation class ExperimentalMarker()
