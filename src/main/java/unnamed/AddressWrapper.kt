/*
 * Holds one nullable AddressInfo as a read-only property.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressInfo

class AddressWrapper(val address:AddressInfo?)
