/*
 * Internal marker for functions and properties, stored in class files but invisible to reflection.
 */
package unnamed

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
internal annotation class MethodOnlyAnnotation
