/*
 * Two callbacks: a successful commission result, or a failure message that may be null.
 */
package unnamed

import com.bravovel.freshstore.bean.CommissionInfo

/** The commission description page, as its presenter reports to it. */
interface CommissionDescriptionView {
    fun showCommissionInfo(info: CommissionInfo?)
    fun onFailure(msg: String?)
}
