package com.bravovel.freshstore.bean

/** One line of the product details broadcast strip: the buyer's picture and the text. */
data class CommodityBroadCast(
    var userLogo: String? = null,
    var content: String? = null
)
