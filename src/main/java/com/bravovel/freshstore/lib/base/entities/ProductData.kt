/*
 * Plain mutable holder; the price is kept as text, and every field starts null.
 */
package com.bravovel.freshstore.lib.base.entities

/** A product offered as a reward: its name, market price and cover picture. */
class ProductData {
    var productName: String? = null
    var marketPrice: String? = null
    var coverImage: String? = null
}
