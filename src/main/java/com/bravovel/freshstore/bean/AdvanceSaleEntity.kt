/*
 * Three nested holders for the pre-sale reply: AdvanceSaleEntity carries the date labels and one
 * AdvanceSaleList, which carries that date's ProductBean2 rows.
 */
package com.bravovel.freshstore.bean

/**
 * The pre-sale page's reply (index/index/Layout/new/queryPresellProductPage): the banner picture,
 * the delivery dates offered and one page of the chosen date's products.
 */
class AdvanceSaleEntity {
    var returnCode: Int = 0
    var message: String? = null
    var img: String = ""
    var dateDescs: List<String>? = null
    var presellProductInfo: AdvanceSaleList? = null
}

/** One delivery date of the pre-sale: its date, its label and its products. */
class AdvanceSaleList {
    var dateTime: String? = null
    var dateDesc: String? = null
    var productList: MutableList<ProductBean2>? = null
}

/** A pre-sale product; amount is how many the user has chosen on the page. */
class ProductBean2 {
    var id: String? = null
    var name: String? = null
    var coverImage: String? = null
    var sellPrice: Long = 0
    var marketPrice: Long = 0
    /**
     * Starts at 0, meaning nothing chosen, and is kept on the row itself so the count stays with
     * its product.
     */
    var amount: Int = 0
}
