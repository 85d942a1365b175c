package com.bravovel.freshstore.bean

/** A recommended product row: its title and products. */
class RecommendModel {
    var columnName: String? = null
    var productListDTOs: List<ProductListDTOs>? = null
}
