package com.bravovel.freshstore.bean

/** The server's answer with the address that serves the user. */
class AddressBean {
    var dataInfo: AddressListDataInfo? = null
}
