/*
 * Declares a parameterless marker annotation kept in bytecode so reflection can find it at
 * runtime.
 */
package unnamed

/**
 * 可标记在函数、属性及其 getter/setter 上的运行时注解
 */
@MustBeDocumented
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class FunctionPropertyMarker
