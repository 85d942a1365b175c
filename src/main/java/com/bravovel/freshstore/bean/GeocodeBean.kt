/*
 * One class serves both replies: a search fills results and a detail lookup fills result.
 */
package com.bravovel.freshstore.bean

/** The answer of the maps place services: text search (results) or place details (result). */
class GeocodeBean {
    var status: String? = null
    var error_message: String? = null
    var results: List<GeocodeBeanResult>? = null
    var result: GeocodeBeanResult? = null
}
