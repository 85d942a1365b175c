/*
 * Declares an abstract base combining ThrowableCallback with TaskInterceptor, adding no members.
 */
package unnamed

abstract class AbstractDispatchedTask : ThrowableCallback(), TaskInterceptor
