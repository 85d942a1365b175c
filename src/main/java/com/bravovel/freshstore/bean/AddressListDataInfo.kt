package com.bravovel.freshstore.bean

/** An address with the shop and the pick-up point that serve it. */
class AddressListDataInfo {
    var shopId: String? = null
    var pickPointId: String? = null
    var pickName: String? = null
    var pickAddr: String? = null
}
