/*
 * Each ProductData is wrapped in an ExtraReward, so reaching a product takes a null check on the
 * list and on each reward's product.
 */
package com.bravovel.freshstore.bean

import com.bravovel.freshstore.lib.base.entities.ProductData

/**
 * The invite popup shown after an order: its picture, titles and the extra rewards (gift
 * products) an invitation earns.
 */
class PopupAfterOrder {
    /**
     * logoImage starts empty, and the titles are nullable.
     */
    var logoImage: String = ""
    var mainTitle: String? = null
    var viceTitle: String? = null
    var mainTitle2: String? = null
    var extraRewardList: List<ExtraReward>? = null

    /** One extra reward; product is null for a reward that is not a product. */
    class ExtraReward {
        var product: ProductData? = null
    }
}
