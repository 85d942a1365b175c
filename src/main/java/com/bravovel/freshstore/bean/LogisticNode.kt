/*
 * Built from a name and status code; time and subList start empty, not null.
 */
package com.bravovel.freshstore.bean

/** One stage of the logistics timeline: its name and code, when it was reached and its lines. */
class LogisticNode(var statusName: String, var status: Int) {
    var time: String = ""
    var subList: MutableList<LogisticsTrackDetail> = ArrayList()
}
