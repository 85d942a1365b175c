/*
 * Serializable, so a cart line can be passed whole. num and checked are nullable, so a missing
 * value is null, not 0 or false.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * One product line of the cart as the server sends it: prices are text ("0" markedPrice means no
 * crossed-out price), stockState "1" means in stock, checked is the line's selection.
 */
class ProductCart : Serializable {
    var mixId: String? = null
    var productId: String? = null
    var productName: String? = null
    var coverImage: String? = null
    var num: Int? = null
    var stock: String? = null
    var stockState: String? = null
    var actualPrice: String? = null
    var markedPrice: String? = null
    var deliveryWriting: String? = null
    var quota: String? = null
    var type: String? = null
    var tags: List<String>? = null
    var listTagsUrl: MutableList<String>? = null
    /**
     * Kotlin will not take a Boolean? as a condition directly; compare it with true, so that null
     * counts as unchecked.
     */
    var checked: Boolean? = null
    var isOpen: Boolean = false
    /** The mixId of the group the line was listed under (set by the cart page). */
    var outerId: String? = null
}
