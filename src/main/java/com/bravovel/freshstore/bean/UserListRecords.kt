/*
 * A plain holder: turnover and the two times stay text, while userId and orderCount start at 0.
 */
package com.bravovel.freshstore.bean

/** A member of the leader's: joined at createTime, with the orders placed and what they came to (turnover). */
class UserListRecords {
    var userId: Long = 0
    var phoneNumber: String? = null
    var turnover: String? = null
    var createTime: String? = null
    var orderCount: Int = 0
    var lastOrderTime: String? = null
}
