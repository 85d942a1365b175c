package com.bravovel.freshstore.bean

/** The reply of the user's coupon count query; no reader takes a field of it yet. */
class CouponCount
