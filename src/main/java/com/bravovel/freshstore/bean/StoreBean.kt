/*
 * A plain holder: match starts false and the rest stay null until set.
 */
package com.bravovel.freshstore.bean

/** The store that serves a position (match false when none does), with its business hours ("HH:mm"). */
class StoreBean {
    var match: Boolean = false
    var id: String? = null
    var business_startTime: String? = null
    var business_endTime: String? = null
}
