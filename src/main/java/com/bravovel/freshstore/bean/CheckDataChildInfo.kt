/*
 * Flat holder filled from the check reply: current amounts are Doubles, old amounts are ready-made
 * text, and the nested free-delivery, coupon and group objects stay null when absent.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * The checkout summary the server returns for the cart's selected lines; passed between screens
 * in a bundle, so it is Serializable.
 */
class CheckDataChildInfo : Serializable {
    /** Goods total, discount and amount to pay, now and (as display text) before the price change. */
    var productAmount: Double = 0.0
    var discountAmount: Double = 0.0
    var paymentAmount: Double = 0.0
    /** The delivery fee included in paymentAmount (0 for self pick-up or above the free amount). */
    var freightAmount: Double = 0.0
    /**
     * The old values arrive as display strings rather than numbers, so they are shown as given.
     */
    var oldProductAmountConvert: String? = null
    var oldDiscountAmountConvert: String? = null
    var oldPaymentAmountConvert: String? = null
    /** The lines that can no longer be bought as they are (sold out or short). */
    var loseProducts: ArrayList<OrderItem>? = null
    /** The free-delivery state of this order: whether to offer add-on items, the warning and the fee rule. */
    var freightInfo: FreightInfo? = null
    /** The coupon taken off (couponNo's amount), the user's coupons for the order, and the goods by way of getting them. */
    var couponAmount: Double = 0.0
    var couponDetailInfo: CouponDetailInfo? = null
    var logisticsProductGroupDTO: LogisticsProductGroupDTO? = null
}
