/*
 * status starts at 1, so an item that comes without one reads as not sold out. Prices are nullable
 * Floats.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * A product in a list the server sends (for example the gifts that ran short, or a package's
 * products): name, cover, id, status (0 sold out), prices and categories.
 */
class ProductLists : Serializable {
    var name: String? = null
    var coverImage: String? = null
    var id: String? = null
    var status: Int = 1
    /**
     * These prices are Floats, unlike the Long prices of order lines and the text prices of cart
     * lines.
     */
    var sellPrice: Float? = null
    var marketPrice: Float? = null
    var firstAppCategoryName: String? = null
    var secondAppCategoryName: String? = null
    var columnName: String? = null
}
