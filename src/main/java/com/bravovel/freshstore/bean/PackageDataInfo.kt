package com.bravovel.freshstore.bean

/** A discount package: its name, total and saved price, status ("0" sold out) and products. */
data class PackageDataInfo(
    var id: String? = null,
    var packingName: String? = null,
    var totalPrice: Float? = null,
    var promoted: Float? = null,
    var status: String? = null,
    var productLists: List<ProductLists>? = null
)
