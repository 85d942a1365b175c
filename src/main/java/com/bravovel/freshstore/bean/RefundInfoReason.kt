/*
 * returnCode is an Int to compare with 200000, and dataInfo may be null.
 */
package com.bravovel.freshstore.bean

/** The reply of the refund reasons query (returnCode 200000 when served). */
class RefundInfoReason {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: ArrayList<RefundInfoReasonDataInfo>? = null
}
