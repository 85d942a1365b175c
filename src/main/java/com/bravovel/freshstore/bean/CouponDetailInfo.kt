/*
 * Serializable so it can travel in a bundle with the checkout summary; couponList is null when no
 * coupons are sent.
 */
package com.bravovel.freshstore.bean

import com.bravovel.freshstore.data.PageData
import java.io.Serializable

/** The user's coupons for an order, each marked usable or not (PageData.usable). */
class CouponDetailInfo : Serializable {
    var couponList: List<PageData>? = null
}
