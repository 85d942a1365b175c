package com.bravovel.freshstore.bean

/** A product's part of a coupon match: its id, price (summed per product) and other promotion. */
class CouponBean(val productId: String?, val price: Int?, val otherPromotion: String?)

/** The coupons that fit an order: its total and its products. */
class CouponRequest(val totalPrice: Int?, val productInfos: List<CouponBean>?)
