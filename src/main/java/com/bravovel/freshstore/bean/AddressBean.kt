/*
 * Reply holder: dataInfo carries the serving shop and pick-up point, and extendInfo carries extra
 * texts that readers pick out by their type.
 */
package com.bravovel.freshstore.bean

/** The server's answer with the address that serves the user. */
class AddressBean {
    var dataInfo: AddressListDataInfo? = null
    /** Extra texts: type 5 the pick-up mode hint (title, desc), type 6 its link (title = URL). */
    var extendInfo: List<ExtendInfo>? = null

    class ExtendInfo {
        var type: Int = 0
        var title: String? = null
        var desc: String? = null
    }
}
