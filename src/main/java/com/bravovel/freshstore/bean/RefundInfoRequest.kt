package com.bravovel.freshstore.bean

/**
 * An after-sale (refund) request: the order and its items, the amount and kind of refund, the
 * chosen reason, the user's remark and the photo paths joined by commas.
 */
class RefundInfoRequest(
    var orderId: String?,
    var orderNo: String?,
    var userId: String?,
    var buyerPhone: String?,
    var refundAmount: String?,
    var refundType: String?,
    var refundOrderType: String?,
    var orderItemIds: String?,
    var refundReason: String?,
    var refundRemark: String?,
    var refundPics: String?
)
