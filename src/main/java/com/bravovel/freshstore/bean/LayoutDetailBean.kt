package com.bravovel.freshstore.bean

/**
 * One picture or text of a home layout block and where a tap on it leads (jumpNo the kind of
 * page, jumpId the page's id). textInfo may hold JSON, e.g. a hot area's position.
 */
data class LayoutDetailBean(
    var imgUrl: String? = null,
    var textInfo: String? = null,
    var jumpNo: Int = 0,
    var jumpId: String? = null,
    var field03: String? = null,
    var field02: String? = null,
    var field04: String? = null,
    var isPresell: String? = null,
    var type: String? = null,
    var layoutId: Int = 0
)
