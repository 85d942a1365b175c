package com.bravovel.freshstore.bean

/** A layout's recommended products (index/index/Layout/queryRecommend): the block's name, title and products. */
data class RecommendModel(
    var field03: String? = null,
    var columnName: String? = null,
    var productListDTOs: List<ProductListDTOs>? = null
)
