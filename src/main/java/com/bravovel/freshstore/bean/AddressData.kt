/*
 * Plain holder for one picker region: its numeric id and its display name.
 */
package com.bravovel.freshstore.bean

/** A region (province, city, county, district) of the address picker. */
class AddressData {
    var id: Int = 0
    var name: String? = null
}
