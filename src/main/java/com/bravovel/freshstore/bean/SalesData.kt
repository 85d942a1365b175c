/*
 * summary starts as an empty SalesSummary, so its totals read zero.
 */
package com.bravovel.freshstore.bean

/** The group leader centre's sales of today or yesterday. */
class SalesData {
    var summary: SalesSummary = SalesSummary()
}
