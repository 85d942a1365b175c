/*
 * Four plain int counts, each starting at 0.
 */
package com.bravovel.freshstore.bean

/** How many members the leader has, and how many joined today, this week and this month. */
class UserSummary {
    var total: Int = 0
    var today: Int = 0
    var week: Int = 0
    var month: Int = 0
}
