/*
 * dataInfo and its list start non-null and empty, so reading them needs no null check.
 */
package com.bravovel.freshstore.bean

/** The reply of the invoice history: one page of the invoices asked for, newest first. */
class TaxBillHistoryEntity {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: DataInfo = DataInfo()

    class DataInfo {
        var list: ArrayList<TaxBillHistoryItem> = ArrayList()
    }
}
