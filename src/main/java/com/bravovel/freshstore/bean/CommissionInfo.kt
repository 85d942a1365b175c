/*
 * Non-null defaults (an empty plain entry and an empty list) let readers show a range with no
 * sales without null checks.
 */
package com.bravovel.freshstore.bean

/**
 * The commission of a date range: on the plain products (one ratio for all) and on each product
 * with a ratio of its own (specialProducts); totalPredictIncome is their sum, in whole rupiah.
 */
class CommissionInfo {
    var totalPredictIncome: Long = 0
    var plainProduct: CommissionSpecialBean = CommissionSpecialBean()
    var specialProducts: ArrayList<CommissionSpecialBean> = ArrayList()
}
