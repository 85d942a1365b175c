/*
 * Binds each saved address to one list row of receiver, phone and address text.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The user's saved addresses: receiver, phone and the address text; a tap chooses the row. */
class AddressAdapter : BaseAdapter2<AddressInfo, BaseViewHolder>(R.layout.item_choose_address) {
    override fun convert(helper: BaseViewHolder, item: AddressInfo?) {
        // A null item or a null field shows as empty text rather than the word null.
        helper.setText(R.id.tvName, item?.receiveName.orEmpty())
        helper.setText(R.id.tvPhone, item?.receivePhone.orEmpty())
        helper.setText(R.id.tvAddress, item?.showAddr.orEmpty())
    }
}
