/*
 * Holds one order for every screen that reads orders: lists, details, tracking, after-sales and
 * reviews each fill their own fields. Most fields are nullable, and fields a screen does not fill
 * stay at their null or 0 start. The nested PickInfo, RefundOrderVo and OrderComment are all
 * Serializable, and so are the OrderTrack, OrderItemValue and RefundItems types the order refers
 * to. This lets the whole order go through Java serialization.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** One order as the order queries return it; its fields come with the screens that read them. */
class OrderInfo : Serializable {
    var orderId: String? = null
    var orderNo: String? = null

    /** The order's id as the order lists give it (the same as orderId). */
    var id: String? = null

    /** "0" an order of the cart, "2" a buy-now (pre-sale) order. */
    var orderType: String? = null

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
    /**
     * Each amount is nullable text, so a missing amount is null, not "0"; parse it with a
     * fallback.
     */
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
    /**
     * The server's now lets a remaining time be measured on the server's clock at both ends. For
     * example, expiredTime 1,700,000,900,000 minus nowTime 1,700,000,000,000 leaves 900,000 ms,
     * which is 15 minutes.
     */
    var nowTime: Long = 0
    var stopTime: Long = 0
    var postTime: Long = 0
    var paymentTime: Long = 0
    /**
     * These two times are nullable text, unlike the Long times above, which start at 0.
     */
    var successTime: String? = null
    var receiveTime: String? = null

    /** Milliseconds left to pay (10: unpaid); the order lists count it down. */
    var surplusPayTime: Long = 0

    /** The delivery (or pick-up) window, epoch milliseconds as text. */
    var deliveryStartTime: String? = null
    /**
     * Being text, the window's ends must be parsed to a Long before any comparison; a null end
     * gives no window.
     */
    var deliveryEndTime: String? = null

    /** A reduction of a pick-up order ("0" or empty: none), and as shown. */
    var reductPrice: String? = null
    var reductPriceCovert: String? = null

    /** Reviews: expire "1" can still be reviewed, "2" too late; isComment "1" not reviewed yet. */
    var expire: String? = null
    var isComment: String? = null

    /** How many of the order's parcels wait to be delivered. */
    var waitDeliveryNum: Int = 0

    /**
     * The receiver's fields, which apply to an order delivered to an address (logisticType "2").
     */
    var showAddr: String? = null
    var receiverName: String? = null
    var receiverPhone: String? = null
    var receiverStreet: String? = null
    var receiverAddress: String? = null

    /**
     * An after-sale shown in an order list (orderStatus empty): its state (10 waiting for review,
     * 50 refunded, 60 closed...), kind (10 refund, 20 return and refund), when, the amount asked
     * and its lines.
     */
    var refundStatus: String? = null
    var refundType: String? = null
    var refundTime: Long = 0
    var applyAmount: String? = null
    var refundItems: List<RefundItems>? = null

    /**
     * A MutableList, so lines can be added or removed in place; each line's select flag also
     * changes in place.
     */
    var orderItemList: MutableList<OrderItemValue>? = null
    /**
     * Declared val, so Kotlin code cannot assign it; it starts null.
     */
    val pickInfo: PickInfo? = null
    /**
     * The nested refundStatus is an Int, while the flat refundStatus above is text: compare it
     * with 50 here, "50" there.
     */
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
        // Coordinates start at 0.0, not null, so by type a missing position looks the same as the
        // point 0,0.
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }

    /** The order's after-sale: amount asked back, its fee, its lines and status (50 refunded). */
    class RefundOrderVo : Serializable {
        var refundId: String? = null
        var applyAmountConvert: String? = null
        var chargeFee: String? = null
        var refundStatus: Int = 0
        var refundItems: List<RefundItems>? = null
    }

    /** The order's review, once written (the review lists): its products' mean stars, comment and photos. */
    var orderComment: OrderComment? = null

    /**
     * Serializable like its owner, so the review goes along with the order.
     */
    class OrderComment : Serializable {
        /**
         * A Double mean, so it can be fractional: two products rated 4 and 5 give 4.5.
         */
        var starLevel: Double = 0.0
        var comment: String? = null
        var photos: List<String>? = null
    }
}
