/*
 * Every field is nullable, so whichever role the item plays, the other role's fields stay null.
 * sellPrice is a Long, not text.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * A product of an order that is short of stock: its name, cover, price and the stock note.
 */
class OrderItem : Serializable {
    var productName: String? = null
    var coverImage: String? = null
    var sellPrice: Long? = null
    var stockInfo: String? = null
    /** The product (or SKU) and how many, when the item is a line of an order to make. */
    var productId: String? = null
    var num: Int? = null
}
