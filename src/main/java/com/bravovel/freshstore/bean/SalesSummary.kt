/*
 * The counts are text starting at "0", and the money fields are Longs starting at 0:
 * orderTurnoverInt 150000 is Rp 150,000.
 */
package com.bravovel.freshstore.bean

/**
 * Sales of the led pick-up point over a date range: the orders (countInt, as text), what they came
 * to (orderTurnoverInt), the leader's commission on them (turnoverInt), in whole rupiah; the orders
 * of first-time and of returning buyers.
 */
class SalesSummary {
    var countInt: String = "0"
    var orderTurnoverInt: Long = 0
    var turnoverInt: Long = 0
    var newOrderCount: String = "0"
    var oldOrderCount: String = "0"
}
