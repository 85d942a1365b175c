/*
 * price is text; full starts false, so a step starts out not reached.
 */
package com.bravovel.freshstore.bean

/** One step of a bargain's price progress: the price reached there and whether it is reached. */
class PriceSegments {
    var price: String? = null
    var full: Boolean = false
}
