/*
 * Plain envelope: returnCode is a number, and dataInfo stays null unless the check returned a
 * summary.
 */
package com.bravovel.freshstore.bean

/** The reply of the order check (order/app/v4/checkOrderInfo): code, message and the summary. */
class CheckDataInfoResponse {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: CheckDataChildInfo? = null
}
