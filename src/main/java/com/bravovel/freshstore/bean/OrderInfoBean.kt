package com.bravovel.freshstore.bean

/**
 * The body of a create-order request: buyer, amounts, invoice, receiver address, payment and
 * delivery choices, and the cart lines and free gifts to order.
 */
class OrderInfoBean(
    var buyerPhone: String,
    var buyerName: String,
    var productAmount: String,
    var discountAmount: String,
    var paymentAmount: String,
    var isHaveInvoice: String,
    var invoiceTitle: String?,
    var receiverName: String,
    var receiverPhone: String,
    var receiverArea: String?,
    var receiverAddressDetail: String?,
    var receiverNumber: String?,
    var receiverPostcode: String,
    var receiverAddress: String,
    var payType: String,
    var orderSource: String,
    var orderScene: String?,
    var bindFreightId: String?,
    var orderComment: String?,
    var cartItemList: ArrayList<OrderItem>?,
    var ipAddress: String,
    var orderPromotionDetail: String,
    var shopId: String,
    var cmId: String?,
    var couponCode: String?,
    var invoiceContent: String?,
    var invoiceType: String?,
    var userAddrId: String,
    var invoiceProof: String?,
    var invoicePersonName: String?,
    var invoiceMobile: String?,
    var haveReceivingCode: String?,
    var haveBack: Boolean,
    var psType: Int,
    var deliveryType: Int,
    var haveTopic: Boolean,
    var freeGoodsList: ArrayList<OrderItem>?
)
