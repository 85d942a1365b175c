/*
 * Receives one picker level's regions, possibly null, or an error message from the presenter.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressData

/** What a level of the address picker hears from AddressSelectPresenter. */
interface AddressSelectView {
    fun onError(message: String?)
    fun onAddressListLoaded(list: List<AddressData>?)
}
