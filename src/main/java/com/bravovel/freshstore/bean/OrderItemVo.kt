/*
 * All fields except productNum are nullable; the paid amount comes already formatted as text, and
 * productNum starts at 0.
 */
package com.bravovel.freshstore.bean

/** One item of an order offered for refund: name, paid amount text, quantity, picture, gift flag ("Y" gift, "Z" add-on buy). */
class OrderItemVo {
    var id: String? = null
    var productName: String? = null
    var promotionAmountConvert: String? = null
    var productNum: Int = 0
    var picPath: String? = null
    var gift: String? = null
}
