/*
 * dataInfo and foremanPhoneNum start non-null, so an empty phone means none was given.
 */
package com.bravovel.freshstore.bean

/** The group leader (colonel) of an order's pick-up point, as getColonelInfo returns it. */
class OrderColonelData {
    var dataInfo: DataInfo = DataInfo()

    class DataInfo {
        var foremanPhoneNum: String = ""
    }
}
