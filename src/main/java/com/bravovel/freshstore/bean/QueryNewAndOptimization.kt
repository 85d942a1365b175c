package com.bravovel.freshstore.bean

/** The shop's operation blocks shown on product details (typeNo 9 new products, 11 recommendations). */
data class QueryNewAndOptimization(
    var returnCode: Int = 0,
    var message: String? = null,
    var dataInfo: List<QueryNewAndOptimizationDataInfo>? = null
)
