/*
 * The URL sits two levels deep, at dataInfo.extend.redirectUrl, and any level may be null.
 */
package com.bravovel.freshstore.bean

/** The answer to submitting a payment (submitPaidOrder): for an online channel, the payment page to open. */
class PayOrderBean : Response<PayOrderBean.DataInfo>() {
    class DataInfo {
        var extend: Extend? = null
    }

    class Extend {
        var redirectUrl: String? = null
    }
}
