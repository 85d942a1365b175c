/*
 * The tracking data forms a tree: an OrderTrack holds parcels, each LogisticDetailInfo keeps its
 * states in trackHistory, and each LogisticsTrack keeps its detail lines. Every class in the tree
 * is Serializable, so a whole order's tracking can go through Java serialization in one piece.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** One parcel of an order: the carrier, its tracking number and the states it went through. */
class LogisticDetailInfo : Serializable {
    var express: String? = null
    var trackNo: String? = null
    var trackHistory: List<LogisticsTrack>? = null
}

/** One state of a parcel: 100 waiting to send, 200 sending, 300 waiting to receive, 400 done, 500/600 failed. */
class LogisticsTrack : Serializable {
    var state: Int = 0
    var stateDesc: String? = null
    var trackTime: String? = null
    var details: ArrayList<LogisticsTrackDetail>? = null
}

/** One line under a state: what happened and when (isFail for a failure). */
class LogisticsTrackDetail(var desc: String?, var time: String?, var isFail: Boolean = false) : Serializable

/** An order's parcels. */
class OrderTrack : Serializable {
    var trackDetails: List<LogisticDetailInfo> = ArrayList()
}
