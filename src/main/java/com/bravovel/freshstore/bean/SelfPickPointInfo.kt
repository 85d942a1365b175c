/*
 * Holds one pick-up point as plain mutable fields. Texts start null, coordinates 0.0 and isSelect
 * false; enable starts true but, being nullable, can also be null.
 */
package com.bravovel.freshstore.bean

/** A pick-up point (mitra) in the list of nearby points. */
class SelfPickPointInfo {
    var pickPointId: String? = null
    var pickName: String? = null
    var pickAddr: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /** The distance as shown, e.g. "350m". */
    var distanceDesc: String? = null
    var foremanPhoto: String? = null
    /** False when the point is out of service. */
    var enable: Boolean? = true
    /** Chosen in the list (client side). */
    var isSelect: Boolean = false
}
