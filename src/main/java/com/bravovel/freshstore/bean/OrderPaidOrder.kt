/*
 * The constructor values are fixed at creation, while detail starts null and is set afterwards
 * only when there is a payment method to name.
 */
package com.bravovel.freshstore.bean

/**
 * Tells the server an order was paid: the channel type ("cod" or "payerMax"), the user, the order
 * number (externalId) and the amount; detail names the payment method for non-COD payments.
 */
class OrderPaidOrder(
    var type: String?,
    var userName: String?,
    var userId: String?,
    var externalId: String?,
    var amount: String?
) {
    var detail: OrderPaidOrderDetail? = null
}

class OrderPaidOrderDetail(var paymentMethod: String, var targetOrg: String)
