package com.bravovel.freshstore.bean

/** One operation block: its type, tracking names and products. */
data class QueryNewAndOptimizationDataInfo(
    var typeNo: Int = 0,
    var field03: String? = null,
    var columnName: String? = null,
    var productListDTOs: List<ProductListDTOs>? = null
)
