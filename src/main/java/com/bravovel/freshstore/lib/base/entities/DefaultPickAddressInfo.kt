package com.bravovel.freshstore.lib.base.entities

import com.bravovel.freshstore.bean.AddressListDataInfo

/** The pick-up point the user is bound to, with its shop (store/pickPoint/default's dataInfo). */
typealias DefaultPickAddressInfo = AddressListDataInfo
