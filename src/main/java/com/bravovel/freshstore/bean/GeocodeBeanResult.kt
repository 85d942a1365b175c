/*
 * Field names follow the service's JSON keys; geometry defaults to an empty Geometry, but its
 * location may still be null.
 */
package com.bravovel.freshstore.bean

/** A place found by the maps place services. */
class GeocodeBeanResult {
    var place_id: String? = null
    var name: String? = null
    var formatted_address: String? = null
    var geometry: Geometry = Geometry()

    class Geometry {
        var location: LatLngValue? = null
    }

    class LatLngValue {
        var lat: Double = 0.0
        var lng: Double = 0.0
    }
}
