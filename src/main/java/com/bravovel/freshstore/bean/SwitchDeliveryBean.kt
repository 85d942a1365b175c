/*
 * A plain holder: type starts at 0, which is neither group, and commodityList starts empty rather
 * than null.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * One group of the confirm order's delivery list: its type (1 goods that only go by self pick-up,
 * 2 goods that can also go by express) and its goods.
 */
class SwitchDeliveryBean : Serializable {
    var type: Int = 0
    var commodityList: List<OrderItemValue> = emptyList()
}
