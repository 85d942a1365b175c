/*
 * Response supplies the envelope; each PayChannels group in payChannels holds its subChannels, and
 * orderExpireMillis starts at 0.
 */
package com.bravovel.freshstore.bean

/** The pay methods offered for an order (getPayInfoV2): its channels and how long it may still be paid. */
class PayMethodInfoBean : Response<PayMethodInfoBean.DataInfo>() {
    class DataInfo {
        var payChannels: List<PayChannels>? = null

        /** Milliseconds left before the unpaid order closes. */
        var orderExpireMillis: Long = 0
    }
}
