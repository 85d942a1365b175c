package com.bravovel.freshstore.bean

/** A product of a combined (bundle) offer; status 0 means sold out. */
data class CombineProductDTOS(
    var id: String? = null,
    var name: String? = null,
    var coverImage: String? = null,
    var upperLeftTag: String? = null,
    var sellPrice: Float = 0f,
    var marketPrice: Float = 0f,
    var status: Int = 0,
    var productLabels: MutableList<String>? = null
)
