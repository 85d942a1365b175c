/*
 * Plain holder: a numeric code and the pick-up point list, which is null if absent.
 */
package com.bravovel.freshstore.bean

/** The server's answer with the pick-up points near a position, nearest first. */
class ColonelData {
    var returnCode: Int = 0
    var dataInfo: List<SelfPickPointInfo>? = null
}
