/*
 * Declares CommonThreadLocal as a plain alias, so it is exactly ThreadLocal.
 */
package unnamed

typealias CommonThreadLocal<T> = ThreadLocal<T>
