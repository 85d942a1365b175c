package com.bravovel.freshstore.bean

/** The user's unread messages: their total. */
class MessageCount {
    var total: Int = 0
}
