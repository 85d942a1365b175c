package com.bravovel.freshstore.bean

/** The new products' landing page: its title and products. */
class SlidePageInfo(
    var title: String? = null,
    var products: MutableList<ProductListDTOs>? = null
)
