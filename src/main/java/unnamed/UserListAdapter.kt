package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.UserListRecords

class UserListAdapter :
    mo<UserListRecords, wo>(R.layout.item_user_list_adapter) {
    override fun E(helper: wo, item: UserListRecords?) {
        helper.apply {
            // When item is null, every field renders as the text "null" after its label.
            M(R.id.itemIdTv, item?.phoneNumber.toString())
            M(R.id.itemTotalTv, PriceFormatter.format(item?.turnover))
            M(R.id.itemCreateTimeTv, x.getString(R.string.user_list_register_time) + item?.createTime)
            M(R.id.itemCountTv, x.getString(R.string.user_list_order_count) + item?.orderCount)
            M(R.id.itemTimeTv, x.getString(R.string.user_list_end_order_time) + item?.lastOrderTime)
            b(R.id.itemMoreTv, R.id.itemLinkIv)
        }

    }
}
