/*
 * dataInfo may be null, but inside it summary starts non-null; detailList holds SalesDetailItem
 * rows, one per day.
 */
package com.bravovel.freshstore.bean

import unnamed.SalesDetailItem

/** The sales centre's reply for one date range: its summary and a row per day. */
class SalesListBean {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: SalesList? = null

    class SalesList {
        var summary: SalesSummary = SalesSummary()
        var detailList: List<SalesDetailItem>? = null
    }
}
