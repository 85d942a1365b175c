/*
 * The timing fields stalledSec and pollingTillSec are kept as strings, and polling defaults to
 * false.
 */
package com.bravovel.freshstore.bean

/** A channel the verification code is sent by: type "1" SMS, "2" phone call, "3" WhatsApp; when to offer the others and whether to poll for the code's acknowledgement. */
class LoginConfigChannel {
    var type: String? = null
    var polling: Boolean = false
    var stalledSec: String? = null
    var pollingTillSec: String? = null
}
