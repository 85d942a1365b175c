/*
 * Callbacks for an address picker: toast and failure messages, the chosen province, city and
 * county, keyword changes, and loaded or chosen pick-point and address data.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.PickPointsBean

interface AddressCallback2 {
    fun onToast(msg:String?)
    fun onFailure(msg:String?)
    fun onRegionSelected(province: String?, city: String?, county: String?)
    fun onKeywordChanged(keyword:String)
    fun onPickPointsLoaded(data: PickPointsBean?)
    fun onAddressLoaded(data: AddressBean?)
    fun onPickPointChosen(data: PickPointsBean?)
}
