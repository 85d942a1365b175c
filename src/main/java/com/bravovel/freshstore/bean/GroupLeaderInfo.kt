/*
 * Nested holder: monthlyStat is null when the reply has no monthly figures, and its amounts
 * default to 0.
 */
package com.bravovel.freshstore.bean

/** The group leader centre's header: this month's commission figures. */
class GroupLeaderInfo {
    var monthlyStat: MonthlyStat? = null

    /** This month's commission expected (predictIncome) and the part that can be drawn, in whole rupiah. */
    class MonthlyStat {
        var predictIncome: Long = 0
        var withdrawableIncome: Long = 0
    }
}
