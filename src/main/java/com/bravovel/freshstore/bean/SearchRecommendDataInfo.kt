package com.bravovel.freshstore.bean

/** One hot search word. */
data class SearchRecommendDataInfo(
    var searchText: String = ""
)
