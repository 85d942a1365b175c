package com.bravovel.freshstore.bean

/** One page of products: records, and total, how many there are in all. */
class GoodsDetailProduct(
    var records: List<ProductListDTOs>? = null,
    var total: Int = 0
)
