/*
 * Handles the string reply of a coupon address query and shows a confirm dialog only when
 * returnCode is "200000". The dialog opens on the fragment's host activity. Its message lists each
 * addressList entry's address on its own line and ends with a fixed line. If the list is missing
 * or empty, the message is dataInfo's popUp text instead. Both dialog buttons run empty handlers.
 */
package unnamed

import android.app.AlertDialog
import android.view.View
import com.bravovel.freshstore.R
import org.json.JSONObject

class AddressCheckCallback(private val fragment:CouponFragment) : Function1<String?, Unit> {
    override fun invoke(p1: String?) {
        val returnCode = JSONObject(p1).optString("returnCode")
        if ("200000" == returnCode) {
            val address = StringBuilder()
            val dataInfo =
                JSONObject(p1).optJSONObject("dataInfo")
            val addressList = JSONObject(p1).optJSONObject("dataInfo").optJSONArray("addressList")
            if (addressList != null && addressList.length() > 0) {
                val length = addressList.length()
                for (i in 0 until length) {
                    val jsonObject = addressList.get(i) as JSONObject
                    address.append(jsonObject.optString("address"))
                    address.append("\n")
                }
                // With entries A and B, the message reads "A\nB\nDapat Digunakan".
                address.append("Dapat Digunakan")
            } else {
                address.append(dataInfo.optString("popUp"))
            }
            DialogFactory.create(CouponFragment.getHostActivity(fragment)).showConfirmDialog("",
                address.toString() ?: "限特定地区可用,具体请咨询客服",
                fragment.getString(R.string.message_affirm),
                "",
                { dialog: AlertDialog, view: View -> onAddressPositive(dialog, view) },
                { dialog: AlertDialog, view: View -> onAddressNegative(dialog, view) })
        }
    }

    private fun onAddressPositive(dialog: AlertDialog, view: View) {
    }

    private fun onAddressNegative(dialog: AlertDialog, view: View) {
    }

}
