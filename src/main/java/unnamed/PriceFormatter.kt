/*
 * "Rp" is joined to the formatted amount with no space; handling of null is left to
 * NumberUtils.formatPrice.
 */
package unnamed

/** A price as shown to the user, in rupiah: "Rp" before the amount that NumberUtils.formatPrice gives. */
object PriceFormatter {
    @JvmStatic
    fun format(price: String?): String = "Rp" + NumberUtils.formatPrice(price)

    /** The same as format. */
    @JvmStatic
    fun formatPrice(price: String?): String = format(price)
}
