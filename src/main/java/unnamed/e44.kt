/*
 * Annotation that takes a vararg list of annotation classes. It is kept only in source and can be
 * placed on classes, members, parameters, local variables, expressions, files and type aliases.
 */
package unnamed

import kotlin.reflect.KClass

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.EXPRESSION,
    AnnotationTarget.FILE,
    AnnotationTarget.TYPEALIAS
)
@Retention(AnnotationRetention.SOURCE)
@SinceKotlin("1.3")
annotation class e44(
    vararg val markerClass: KClass<out Annotation>
)
