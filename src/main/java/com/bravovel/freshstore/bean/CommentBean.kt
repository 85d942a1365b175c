package com.bravovel.freshstore.bean

/** One page of a product's reviews (product/app/comments/page): its rows and the product's total. */
data class CommentBean(
    var records: MutableList<CommentVos>? = null,
    var total: Int = 0
)
