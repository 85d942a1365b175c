/*
 * ShopCartXBean wraps one ShopCartMixBean as a row of the cart list. ShopCartMixBean holds the
 * group's lines plus the package fields, and LayerWidget is an optional extra under a group. Every
 * field but products is nullable and starts null.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * One row of the cart list: a group of the cart and the type that picks its layout (the group's
 * renderType).
 */
class ShopCartXBean(val typeNo: Int?, val value: ShopCartMixBean)

/**
 * A group of cart lines as the server sends it: a single product, a promotion's products, or a
 * package bought as one (with its own count, prices and selection).
 */
class ShopCartMixBean : Serializable {
    var mixId: String? = null
    var renderType: Int? = null
    /**
     * Starts as an empty list rather than null, so it can be iterated and added to at once.
     */
    var products: MutableList<ProductCart> = ArrayList()
    var checked: Boolean? = null
    var active: Boolean? = null
    var num: Int? = null
    var stock: String? = null
    var mixActualPrice: String? = null
    var mixMarkedPrice: String? = null
    var collectTitle: String? = null
    var collectTag: String? = null
    var collectDesc: String? = null
    var collectId: String? = null
    var collectPro: String? = null
    var collectSku: String? = null
    var collectType: String? = null
    var layerWidget: LayerWidget? = null
}

/**
 * The product a promotion group offers on top (for example a gift): its text, count and stock
 * note, a tag, and the product to open.
 */
class LayerWidget : Serializable {
    var productId: String? = null
    var desc: String? = null
    var num: String? = null
    var stockDesc: String? = null
    var tag: String? = null
}
