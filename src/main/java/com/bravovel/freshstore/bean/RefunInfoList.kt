/*
 * dataInfo and orderItemVos start non-null, the latter as an empty list, so a reply without items
 * iterates without a null check.
 */
package com.bravovel.freshstore.bean

/** The reply of the refundable items query: dataInfo.orderItemVos. */
class RefunInfoList {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: DataInfo = DataInfo()

    class DataInfo {
        var orderItemVos: List<OrderItemVo> = emptyList()
    }
}
