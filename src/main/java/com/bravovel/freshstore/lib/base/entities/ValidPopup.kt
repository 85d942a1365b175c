/*
 * Mutable holders filled after construction. type picks which of popup, coupon and inviteReward to
 * read, and starts at 0, which is none of the four kinds. InviteReward's status starts at 0 and
 * its lists and texts at null.
 */
package com.bravovel.freshstore.lib.base.entities

/**
 * The popup the home page is to show: type 1 an activity (popup), 2 coupons (coupon), 3 an
 * invite (inviteReward), 4 the pre-sale products to receive.
 */
class ValidPopup {
    var type: Int = 0
    var popup: QueryPromotionWhenEnterShopResult.DataInfo? = null
    var coupon: QueryCouponWhenEnterShopV2Result.QueryCouponShopV2ResultDataInfo? = null
    var inviteReward: InviteReward? = null
}

/** An invite popup: status 3 means rewards were earned (couponList, productList). */
class InviteReward {
    var status: Int = 0
    var couponList: List<QueryCouponWhenEnterShopV2Result.Coupon>? = null
    var productList: List<ProductData>? = null
    var popupMessage: PopupMessage? = null
}
