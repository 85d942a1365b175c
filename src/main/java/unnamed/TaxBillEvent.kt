/*
 * Carries one flag; create gives Java callers a static way to build it.
 */
package unnamed

/** Posted on the app's bus when an invoice request has been answered: success tells whether it was taken. */
class TaxBillEvent(val success: Boolean) {
    companion object {
        @JvmStatic
        fun create(success: Boolean) = TaxBillEvent(success)
    }
}
