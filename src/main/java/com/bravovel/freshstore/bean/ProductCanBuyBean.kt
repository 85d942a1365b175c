package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * One line to check out directly (buy now): the product or SKU, its prices, how many, and whether
 * it is a pre-sale.
 */
class ProductCanBuyBean(
    var productId: String?,
    var productName: String?,
    var sellPrice: Long,
    var marketPrice: Long,
    var num: Int,
    var isAdvanceSale: Boolean = false
) : Serializable
