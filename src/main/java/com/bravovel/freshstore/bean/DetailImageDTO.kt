package com.bravovel.freshstore.bean

/** One long picture of a product's details. */
data class DetailImageDTO(
    var file: String? = null
)
