/*
 * Request bodies built by the app: EvaluationUploadBody wraps the order number and one
 * EvaluationUploadBean per rated part, and all of their fields are nullable.
 */
package com.bravovel.freshstore.bean

/** An order's rating as sent to the server: one entry per rated part (delivery, packaging, each product). */
class EvaluationUploadBody(var orderNo: String?, var comments: List<EvaluationUploadBean>?)

/**
 * One rated part: its type (as EvaluationTag.type), the product for type 1, the score, the chosen
 * tag ids and photo paths joined by commas, and the comment.
 */
class EvaluationUploadBean {
    var type: Int? = null
    var productId: String? = null
    var level: Int? = null
    /**
     * For example, tag ids 3 and 7 are sent as "3,7".
     */
    var tags: String? = null
    var comment: String? = null
    var photos: String? = null
}
