/*
 * Mutable row model: the strings start null and both flags start false, so an unfilled row reads
 * as neither shared nor chosen.
 */
package com.bravovel.freshstore.lib.base.entities

/** A pick-up point as a row of the group leaders' list: its leader, address, distance, whether it is shared and chosen. */
class DefaultPickAddressPoint {
    var foremanName: String? = null
    var pickAddr: String? = null
    /** The distance as shown, e.g. "350m"; empty when unknown. */
    var distanceDesc: String? = null
    /** True when the leader shares the point with friends, false when it is the last one used. */
    var isShare: Boolean = false
    /** Chosen in the list (client side). */
    var isSelect: Boolean = false
}
