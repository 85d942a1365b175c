package unnamed

// 定义一个自定义注解
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class MethodTargetMarker
