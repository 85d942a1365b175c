package com.bravovel.freshstore.bean

/** One of the user's saved delivery addresses (user/useraddr/queryAll). */
class AddressInfo {
    var id: String? = null
    var receiveName: String? = null
    var receivePhone: String? = null
    /** The address as shown: the street (map place) and the detail (building, door). */
    var showAddr: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /** 1 for the user's default address. */
    var status: Int = 0
}
