package com.bravovel.freshstore.bean

/**
 * One review of a product: who wrote it and when, the stars (level), the text, the bought unit
 * and quantity, and its photos as one comma-separated string of addresses.
 */
data class CommentVos(
    var userPhoto: String? = null,
    var userPhone: String? = null,
    var commentTime: String? = null,
    var level: Float = 0f,
    var comment: String? = null,
    var unitAlain: String? = null,
    var productNum: Int = 0,
    var photos: String = ""
)
