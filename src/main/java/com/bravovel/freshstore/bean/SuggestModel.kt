package com.bravovel.freshstore.bean

/** The answer of search/search/querySuggest: the words suggested for what is typed. */
data class SuggestModel(
    var returnCode: Int = 0,
    var dataInfo: MutableList<String> = ArrayList()
)
