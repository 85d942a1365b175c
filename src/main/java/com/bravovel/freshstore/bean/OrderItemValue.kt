/*
 * Serializable, so it can go along inside OrderInfo. Prices are nullable Longs, while productNum
 * is text starting at "0".
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * One product line of an order: its id, picture, name, how many, the prices (unit, line total,
 * after promotion), gift ("Y" for a free gift) and the line's after-sale status (50: refunded).
 */
class OrderItemValue : Serializable {
    var id: String = ""
    var picPath: String? = null
    var productName: String? = null
    /**
     * Text, so it must be parsed before counting; the "0" start means an absent count reads as
     * zero.
     */
    var productNum: String = "0"
    var sellPrice: Long? = null
    var productAmount: Long? = null

    /** The product the line is of (a review names it). */
    var productId: String? = null

    var promotionAmount: Long? = null
    var gift: String? = null
    var refundStatus: Int? = null

    /** Chosen for an after-sale (the after-sales page's tick); isRefund when it already has one. */
    var select: Boolean = false
    var isRefund: Boolean = false
}
