/*
 * Plain point holder; both coordinates default to 0.0.
 */
package com.bravovel.freshstore.bean

/** One point of a delivery route line. */
class Location2 {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
