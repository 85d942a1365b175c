/*
 * Turns a tap on a banner or layout block into a JumpEvent for RxBus subscribers.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.bravovel.freshstore.bean.JumpEvent

/** Opens the page a banner or layout block points at (jumpNo, jumpId). */
object Navigator {
    /** Posts the jump on the RxBus as a JumpEvent, as the cart's layout pictures do; from is the page tapped. */
    fun navigate(from: Fragment, jumpNo: Int, jumpId: String?) {
        // from does not enter the event; whoever receives the event opens the page.
        RxBus.instance.post(JumpEvent(jumpNo, jumpId, 0))
    }
}
