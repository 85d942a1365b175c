/*
 * Base for callbacks that are also functions taking a nullable Throwable.
 */
package unnamed

abstract class ThrowableCallback : (Throwable?) -> Unit {
    abstract fun onError(throwable: Throwable?)
}
