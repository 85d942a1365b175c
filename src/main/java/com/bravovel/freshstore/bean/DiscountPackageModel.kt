package com.bravovel.freshstore.bean

/** One page of a product's discount packages. */
data class DiscountPackageModel(
    var returnCode: Int = 0,
    var message: String? = null,
    var pageData: List<PackageDataInfo> = emptyList()
)
