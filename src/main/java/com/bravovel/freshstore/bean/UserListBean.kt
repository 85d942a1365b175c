/*
 * A plain holder: records start null and pageCount starts at 0.
 */
package com.bravovel.freshstore.bean

/** A page of the leader's members; pageCount is the number of the last page. */
class UserListBean {
    var records: List<UserListRecords>? = null
    var pageCount: Int = 0
}
