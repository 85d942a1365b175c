/*
 * An Option that holds a present value of type T in data.
 */
package unnamed

class Some<T>(val data: T) : Option<T>()
