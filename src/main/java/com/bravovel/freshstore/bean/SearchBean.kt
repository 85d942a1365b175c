/*
 * The sections keep their list order. Each section's list starts as an empty ArrayList, while
 * dataInfo itself may be null.
 */
package com.bravovel.freshstore.bean

/**
 * The answer of search/search/querySearchPage: the found products in titled sections (the direct
 * results, the related products, the recommendations).
 */
data class SearchBean(
    var dataInfo: MutableList<SearchSection>? = null
) {
    data class SearchSection(
        var title: String? = null,
        var list: MutableList<ProductListDTOs> = ArrayList()
    )
}
