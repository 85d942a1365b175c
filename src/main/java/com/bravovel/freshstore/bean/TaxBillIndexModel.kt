/*
 * A plain holder: the amount and the time are Longs starting at 0.
 */
package com.bravovel.freshstore.bean

/**
 * A paid order as the invoice pages list it: its number, the amount paid (whole rupiah) and when
 * it was placed (epoch ms); selected marks it on the invoice page for the next request.
 */
class TaxBillIndexModel {
    var orderNo: String? = null
    var paymentAmount: Long = 0
    var postTime: Long = 0

    /**
     * Marked transient, so serializers that honour the modifier skip the selection.
     */
    @Transient
    var selected: Boolean = false
}
