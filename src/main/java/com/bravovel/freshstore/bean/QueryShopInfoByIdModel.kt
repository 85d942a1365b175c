/*
 * The pick-up window's ends are nullable "HH:mm" text, such as "08:00" and "20:00"; returnCode is
 * an Int here.
 */
package com.bravovel.freshstore.bean

/** The reply of store/shop/queryShopInfoById: the shop, with its daily pick-up window ("HH:mm"). */
class QueryShopInfoByIdModel {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: ShopInfo? = null

    class ShopInfo {
        var shopId: String? = null
        var shopName: String? = null
        var selfPick_startTime: String? = null
        var selfPick_endTime: String? = null
    }
}
