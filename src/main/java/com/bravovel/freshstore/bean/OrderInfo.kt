package com.bravovel.freshstore.bean

import java.io.Serializable

/** One order as the order queries return it; its fields come with the screens that read them. */
class OrderInfo : Serializable {
    var orderId: String? = null
    var orderNo: String? = null

    /** 10 unpaid, 20 waiting to send, 21 to be picked up, 30 waiting to receive, 40 finished, 70 closed. */
    var orderStatus: String? = null

    /** The payment channel's code ("0" COD, see NumberUtils.paymentTypeName). */
    var payType: String? = null

    /** "1" picked up at a pick-up point, "2" delivered to the receiver's address. */
    var logisticType: String? = null
    var pickPointId: String? = null
    var buyerPhone: String? = null

    /** Amounts as the server sends them (plain numbers as text). */
    var productAmount: String? = null
    var discountAmount: String? = null
    var paymentAmount: String? = null
    var freightFee: String? = null
    var chargeFee: String? = null

    /** "0" or empty: no delivery fee row; otherwise freightFeeConvert is shown, with feeRule behind its icon. */
    var isFreight: String? = null
    var freightFeeConvert: String? = null
    var feeRule: String? = null

    var deliveryDateWriting: String? = null
    var deliveryTimeWriting: String? = null
    var deliveryWriting: String? = null

    /** Times in milliseconds: when payment expires, the server's now, when cancelling stops, when ordered. */
    var expiredTime: Long = 0
    var nowTime: Long = 0
    var stopTime: Long = 0
    var postTime: Long = 0

    var showAddr: String? = null
    var receiverName: String? = null
    var receiverPhone: String? = null

    var orderItemList: List<OrderItemValue>? = null
    val pickInfo: PickInfo? = null
    var refundOrderVo: RefundOrderVo? = null

    /** The order's parcels, as the logistics query returns them. */
    var orderTrack: OrderTrack = OrderTrack()

    /** The pick-up point the order is collected at. */
    class PickInfo : Serializable {
        var shopName: String? = null
        var shopAddress: String? = null
        var distanceDesc: String? = null
        var photo: String? = null
        var phone: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }

    /** The order's after-sale: amount asked back, its fee, its lines and status (50 refunded). */
    class RefundOrderVo : Serializable {
        var applyAmountConvert: String? = null
        var chargeFee: String? = null
        var refundStatus: Int = 0
        var refundItems: List<RefundItems>? = null
    }

    /** The order's review, once written (the review lists): its products' mean stars, comment and photos. */
    var orderComment: OrderComment? = null

    class OrderComment : Serializable {
        var starLevel: Double = 0.0
        var comment: String? = null
        var photos: List<String>? = null
    }
}
