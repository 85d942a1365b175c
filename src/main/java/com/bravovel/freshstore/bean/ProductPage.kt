package com.bravovel.freshstore.bean

/** One page of products. */
data class ProductPage(
    var list: MutableList<ProductListDTOs>? = null
)
