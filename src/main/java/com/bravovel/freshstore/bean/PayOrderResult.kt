/*
 * The class nests itself: payOrderChildRes holds one PayOrderResult for each sub-order of a split
 * order, with the same fields as the parent. The pick-up-only items are OrderItem rows, read for
 * their name, cover, price and stock note.
 */
package com.bravovel.freshstore.bean

/**
 * An order's payment as the pay result page reads it (order/app/v2/payOrder): its state
 * ("SUCCESS" once paid, or booked for cash on delivery), id, number (externalId), delivery
 * (logisticType 1 pick-up, 2 delivery), amount, pay type (0 cash on delivery), the pick-up point
 * leader's phone, its sub-orders when it was split, and the pick-up-only items left out of it.
 */
class PayOrderResult {
    var status: String? = null
    var orderId: String = ""
    var externalId: String? = null
    /**
     * The codes are Ints starting at 0, while orderId starts as empty text rather than null.
     */
    var logisticType: Int = 0
    var paymentAmount: String? = null
    var payType: Int = 0
    var foremanPhoneNumber: String? = null
    var payOrderChildRes: List<PayOrderResult>? = null
    var localOrderItemList: List<OrderItem>? = null
}

/** The server's answer holding a PayOrderResult. */
class PayOrderResultBean : Response<PayOrderResult>()
