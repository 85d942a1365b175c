/*
 * Parses "orderId" from the JSON and pushes OrderDetailFragment for it; getString throws if the
 * key is missing.
 */
package unnamed

import org.json.JSONObject
import kotlin.jvm.internal.Lambda

class OpenOrderDetailAction(
    private val json: String,
    private val owner: H5Fragment
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        val orderId = JSONObject(json).getString("orderId")
        owner.startFragment(OrderDetailFragment.newInstance(orderId))
    }
}
