package unnamed

/**
 * Condition node built on [prev]: yields `null` while [operation]'s c0() holds,
 * otherwise the value returned by jy2.f().
 */
internal class `p0$g`(
    val transaction: ky2,
    prev: ky2,
    val operation: p0
): ky2.c(prev) {
    /**
     * c0() is evaluated on every call, so the result follows the current state of operation.
     */
    override fun h(affected: ky2): Any? =
        if (operation.c0()) null else jy2.f()
}
