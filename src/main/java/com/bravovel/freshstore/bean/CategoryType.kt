package com.bravovel.freshstore.bean

/** A second-level category shown in the category row, under its first-level one; isSelect marks the chosen one. */
data class CategoryType(
    var firstCategoryId: String? = null,
    var secondCategoryId: String? = null,
    var secondCategoryName: String? = null,
    var secondCategoryImage: String? = null,
    var position: Int = 0,
    var isSelect: Boolean = false
)
