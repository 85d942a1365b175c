/*
 * Counts start at 0 and titles at null, so a kind with no messages has count 0 and no title.
 */
package com.bravovel.freshstore.bean

/**
 * The user's unread messages: their total, and per kind (promotions "coupon", logistics "express",
 * system) the count with the latest message's title.
 */
class MessageCount {
    var total: Int = 0
    var coupon: Int = 0
    var couponTitle: String? = null
    var express: Int = 0
    var expressTitle: String? = null
    var system: Int = 0
    var systemTitle: String? = null
}
