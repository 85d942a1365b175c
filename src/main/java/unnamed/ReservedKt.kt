/*
 * Declares an empty public function, marked since Kotlin 1.4, with no behaviour.
 */
package unnamed

@SinceKotlin("1.4")
public fun reserved1() {}
