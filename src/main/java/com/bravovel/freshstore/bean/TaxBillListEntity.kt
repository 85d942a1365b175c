/*
 * dataInfo starts as an empty list, so it can be read without a null check.
 */
package com.bravovel.freshstore.bean

/** The reply of the invoice order lists (orders that can be invoiced, or an invoice's orders). */
class TaxBillListEntity {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: ArrayList<TaxBillIndexModel> = ArrayList()
}
