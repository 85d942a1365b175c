/*
 * The offered products nest as ReceiveProductVo. Their prices are Longs starting at 0, so a
 * missing price reads as zero.
 */
package com.bravovel.freshstore.bean

/**
 * Cut-price products the user may receive: the product the user cut (productId) and every product
 * offered with it.
 */
class ProductReceiveBean {
    var productId: String? = null
    var cutPriceReceivePopProductVos: List<ReceiveProductVo>? = null

    /** One offered product: its prices and how many (0 means one). */
    class ReceiveProductVo {
        var productId: String? = null
        var productName: String? = null
        var sellerPrice: Long = 0
        var orginPrice: Long = 0
        /**
         * The quantity to use is therefore max(productNum, 1): 0 gives 1, and 3 gives 3.
         */
        var productNum: Int = 0
    }
}
