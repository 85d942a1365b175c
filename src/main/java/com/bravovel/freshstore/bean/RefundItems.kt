/*
 * Serializable, so it can go along inside OrderInfo. Quantities are nullable Ints, and the
 * refunded amount is text.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** One refunded line of an order's after-sale: the order line it is for, how many and the amount refunded. */
class RefundItems : Serializable {
    var orderItemId: String? = null
    var refundQuantity: Int? = null
    var realRefundAmount: String? = null

    /** The refunded product as the order lists show an after-sale: name, picture and how many were bought. */
    var productName: String? = null
    var coverImage: String? = null
    /**
     * purchaseQuantity is how many were bought and refundQuantity how many were refunded: 3 and 1
     * leaves two kept.
     */
    var purchaseQuantity: Int? = null
}
