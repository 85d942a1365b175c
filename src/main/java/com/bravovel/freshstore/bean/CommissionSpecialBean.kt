/*
 * ratio is kept as text and defaults to "0", while turnover and income are whole numbers.
 */
package com.bravovel.freshstore.bean

/** The sales of a product (or of all plain products) and the commission on them at ratio percent. */
class CommissionSpecialBean {
    var productName: String? = null
    var turnover: Long = 0
    var ratio: String = "0"
    var predictIncome: Long = 0
}
