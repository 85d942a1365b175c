/*
 * Precomputed doubles: ln 2, the ulp of 1.0, its square and fourth roots, and their inverses.
 */
package unnamed

internal object NumericConstants2 {
    @JvmField
    val LN_2: Double = Math.log(2.0)

    @JvmField
    val ULP_ONE: Double = Math.ulp(1.0)

    @JvmField
    val SQRT_ULP: Double = Math.sqrt(ULP_ONE)

    @JvmField
    val SQRT_SQRT_ULP: Double = Math.sqrt(SQRT_ULP)

    @JvmField
    val INV_SQRT_ULP: Double = 1.0 / SQRT_ULP

    @JvmField
    val INV_SQRT_SQRT_ULP: Double = 1.0 / SQRT_SQRT_ULP
}
