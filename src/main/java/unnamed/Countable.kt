/*
 * Pairs a read-only integer value with a method returning a count.
 */
package unnamed

interface Countable {

    val value: Int

    fun count(): Int
}
