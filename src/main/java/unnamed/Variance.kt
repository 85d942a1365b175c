/*
 * The three variance kinds of a type parameter: invariant, in and out.
 */
package unnamed

@SinceKotlin("1.1")
internal enum class Variance {
    INVARIANT,
    IN,
    OUT
}
