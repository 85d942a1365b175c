/*
 * Serializable so it can travel in a bundle or an intent. One class serves two roles: the serving
 * shop and pick-up point in the upper fields, and a delivery address in the lower ones.
 */
package com.bravovel.freshstore.bean

/** An address with the shop and the pick-up point that serve it. */
class AddressListDataInfo : java.io.Serializable {
    /**
     * The shop that serves this address; the pick-up point's id, name and address follow.
     */
    var shopId: String? = null
    var pickPointId: String? = null
    var pickName: String? = null
    var pickAddr: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /** Metres from the user's position. */
    var distance: String? = null
    var foremanPhoto: String? = null
    /** False when the pick-up point is out of service. */
    var enable: Boolean = true

    /** As a delivery address (the address edit page): its id, receiver and parts; status 1 = default. */
    var id: String? = null
    var receiveName: String? = null
    var receivePhone: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var street: String? = null
    var addrDetail: String? = null
    var status: Int = 0
}
