/*
 * Both fields are nullable text; a reason shown by its recordInfo is sent by its recordNo.
 */
package com.bravovel.freshstore.bean

/** One refund reason: recordInfo is its text, recordNo the code sent with the refund request. */
class RefundInfoReasonDataInfo {
    var recordNo: String? = null
    var recordInfo: String? = null
}
