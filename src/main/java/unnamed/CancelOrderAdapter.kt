/*
 * Binds each cancel-reason row: the item's name goes into the title, and the check icon reflects
 * isSelect.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CancelOrderItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CancelOrderAdapter : BaseAdapter2<CancelOrderItem, BaseViewHolder>(R.layout.holder_item_order_cancel) {

    override fun convert(helper: BaseViewHolder, item: CancelOrderItem?) {
        helper.setText(R.id.cancelTitleTv, item?.name)
        // A null item and a false isSelect both show the unchecked icon.
        if (item?.isSelect == true) {
            helper.setImageResource(R.id.cancelCheckIv, R.drawable.app_ic_check_yes)
        } else {
            helper.setImageResource(R.id.cancelCheckIv, R.drawable.app_ic_check_no)
        }
    }
}
