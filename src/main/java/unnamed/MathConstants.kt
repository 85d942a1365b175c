/*
 * Exposes the Kotlin math constants pi and e as compile-time constants.
 */
package unnamed

object MathConstants : ConstantsBase() {
    const val PI: Double = kotlin.math.PI
    const val E: Double = kotlin.math.E
}
