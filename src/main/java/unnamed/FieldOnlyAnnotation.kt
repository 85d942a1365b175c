/*
 * Internal marker annotation for fields, dropped after compilation and included in docs.
 */
package unnamed

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
internal annotation class FieldOnlyAnnotation
