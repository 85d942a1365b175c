/*
 * Binds each UserListRecords item to a list row. The row shows the phone number, formatted
 * turnover, and the labelled registration time, order count and last order time. It also registers
 * clicks on two child views.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.UserListRecords
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseAdapter2

class UserListAdapter :
    BaseAdapter2<UserListRecords, BaseViewHolder>(R.layout.item_user_list_adapter) {
    override fun convert(helper: BaseViewHolder, item: UserListRecords) {
        helper.apply {
            setText(R.id.itemIdTv, item?.phoneNumber.toString())
            setText(R.id.itemTotalTv, PriceFormatter.format(item?.turnover))
            // Label and value are joined directly, so a null createTime, orderCount or
            // lastOrderTime shows as the text null after its label.
            setText(R.id.itemCreateTimeTv, context.getString(R.string.user_list_register_time) + item?.createTime)
            setText(R.id.itemCountTv, context.getString(R.string.user_list_order_count) + item?.orderCount)
            setText(R.id.itemTimeTv, context.getString(R.string.user_list_end_order_time) + item?.lastOrderTime)
            addOnClickListener(R.id.itemMoreTv, R.id.itemLinkIv)
        }

    }
}
