/*
 * An opt-in requirement marker for functions; callers must opt in to use them.
 */
package unnamed

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@SinceKotlin("1.4")
@RequiresOptIn
annotation class FunctionTargetMarker
