/*
 * Two plain holders: SimpleCartBean wraps the reply and SimpleCart the summary. totalCount starts
 * at 0 and the money fields at null.
 */
package com.bravovel.freshstore.bean

/** The cart in short (cart/cart/simpleCart): its number of items and its totals. */
class SimpleCart {
    var totalCount: Int = 0
    var totalMoney: String? = null
    var totalDiscount: String? = null
}

/** The server's answer with the short cart. */
class SimpleCartBean {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: SimpleCart? = null
}
