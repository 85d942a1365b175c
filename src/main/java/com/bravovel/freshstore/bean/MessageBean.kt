/*
 * records holds the page's messages, and each Message's read value drives isUnRead.
 */
package com.bravovel.freshstore.bean

/** One page of the user's messages of a kind. */
class MessageBean {
    var returnCode: String? = null
    var records: List<Message>? = null
}

/**
 * A message: when and what (title, body, picture) and, in data, the JSON of the page it opens
 * (an FCMBean); read is 1 once read.
 */
class Message {
    var id: String = ""
    var createdTime: String? = null
    var title: String? = null
    var body: String? = null
    var image: String? = null
    var data: String? = null
    var read: Int = 0

    /**
     * isRead hands back the raw Int, not a Boolean. isUnRead is true only for 0, so read 2 also
     * counts as read.
     */
    val isRead: Int
        get() = read

    val isUnRead: Boolean
        get() = read == 0
}
