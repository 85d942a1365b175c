/*
 * Serializable for passing between screens; orderItems starts as an empty list rather than null.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** The goods of an order that go one way (deliveryMethod: picked up, delivered), as covers. */
class ConfirmOrderCommodityDelivery : Serializable {
    var deliveryMethod: String? = null
    var orderItems: ArrayList<CanBuyBean> = ArrayList()
}
