/*
 * A data class, so equality and copy follow its fields. The product list is mutable, so further
 * products can be appended in place.
 */
package com.bravovel.freshstore.bean

/**
 * The answer of search/search/queryRandomHotProduct: a random page of hot products with its title
 * and description; buttonStatus "0" offers the refresh button.
 */
data class RandomHotProductBean(
    var returnCode: Int = 0,
    var buttonStatus: String? = null,
    var dataInfo: DataInfo? = null
) {
    data class DataInfo(
        var title: String? = null,
        var desc: String? = null,
        var list: MutableList<ProductListDTOs>? = null
    )
}
