/*
 * Callbacks a host implements to receive payment results, home data, empty or failed states, retry
 * requests and a chosen address.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.HomeBean

interface ClickableHost {

    fun onPaymentResult(result: String?);
    fun onHomeDataLoaded(data: HomeBean?);
    fun onEmptyState();
    fun onFailure(message: String?);
    fun onRetry();
    fun onAddressSelected(data: AddressListDataInfo?);
}
