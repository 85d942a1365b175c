package com.bravovel.freshstore.bean

/** The answer of search/search/queryHotSearch: the hot search words. */
data class SearchRecommendBean(
    var dataInfo: MutableList<SearchRecommendDataInfo>? = null
)
