/*
 * Carries one held coupon between pages. It is Serializable, so it can travel in an Intent or a
 * Bundle. Every field is a plain mutable property filled after construction: the strings start
 * null, and rangeType and usable start at 0 and false until set.
 */
package com.bravovel.freshstore.data

import java.io.Serializable

/**
 * A coupon the user holds (a row of my coupons): id is its number (couponNo), couponId the coupon
 * it is of; its name, value and use threshold, validity, where it applies (rangeType 0: the whole
 * shop, else a product set with promotionDesc), its notes (content, popUp) and, when it can't be
 * used, why (unusableReasonDetail).
 */
class PageData : Serializable {
    var id: String? = null
    var couponId: String? = null
    var couponName: String? = null
    var amount: String? = null
    var threshold: String? = null
    var validity: String? = null
    var rangeType: Int = 0
    var content: String? = null
    var popUp: String? = null
    var promotionDesc: String? = null
    var unusableReasonDetail: String? = null

    /** For an order's coupons: whether this one can be used on the order. */
    var usable: Boolean = false
}
