/*
 * Every field is nullable text, numbers and codes included. Amounts, times and counts must be
 * parsed before use, and type and status are compared as strings.
 */
package com.bravovel.freshstore.bean

/**
 * An invoice asked for: its type ("1" personal, "2" company, with the taxpayer number), title,
 * amount (rupiah), the e-mail it goes to, when it was asked for (epoch ms), how many orders it
 * covers and its status ("0" requested, "1" issued).
 */
class TaxBillHistoryItem {
    var id: String? = null
    var invoiceType: String? = null
    var invoiceTitle: String? = null
    var invoiceTaxNo: String? = null
    var invoiceAmount: String? = null
    var userEmail: String? = null
    var createdTime: String? = null
    var orderCount: String? = null
    var status: String? = null
}
