package unnamed

import kotlin.reflect.KClass

/**
 * Lists the exception types that the annotated function, accessor or constructor may throw.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.CONSTRUCTOR)
public annotation class k56(vararg val exceptionClasses: KClass<out Throwable>)
