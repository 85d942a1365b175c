/*
 * Fields are val with null or zero starts, so Kotlin code only reads them.
 */
package com.bravovel.freshstore.bean

import com.bravovel.freshstore.data.PageData

/** One page of the user's coupons of a state (the coupon list's answer). */
class OrderBean {
    val returnCode: Int = 0
    val message: String? = null
    val pageData: ArrayList<PageData>? = null
}
