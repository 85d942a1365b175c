/*
 * Binds a pick-up point leader's order row from its status code. A status of 0 or 21 counts as
 * open and shows the hand-over and cancel actions. Status 40, 70 and 21 map to their own labels,
 * and every other code, including null, reads as waiting for confirmation. The host handles the
 * three action views through child clicks.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.GroupOrderRecord
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The orders of the pick-up point the user leads: number, state, time, goods and amount, with
 * hand-over (tv_action1) and cancel (tv_action2) while it waits, and a call to the buyer
 * (tv_action3).
 */
class GroupOrderAdapter(data: MutableList<GroupOrderRecord>) :
    BaseAdapter2<GroupOrderRecord, BaseViewHolder>(R.layout.item_group_order, data) {

    init {
        // tv_action3 is never hidden by convert, so the call action shows on every order.
        addChildClickViewIds(R.id.tv_action1, R.id.tv_action2, R.id.tv_action3)
    }

    override fun convert(helper: BaseViewHolder, item: GroupOrderRecord?) {
        // A null item or a null status is not open, so both action buttons are gone.
        val open = item?.orderStatus == 0 || item?.orderStatus == 21
        helper.setText(R.id.tv_order_no, item?.orderNo)
            .setText(R.id.tv_status, context.getString(when (item?.orderStatus) {
                40 -> R.string.sailors_shop_common_finished
                70 -> R.string.sailors_shop_foreman_close
                21 -> R.string.sailors_shop_order_on_delivery_orders
                else -> R.string.sailors_shop_foreman_order_to_be_confirmed
            }))
            .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.postTime))
            .setText(R.id.tv_count, context.getString(R.string.sailors_shop_foreman_order_product_total, (item?.productNum ?: 0).toString()))
            .setText(R.id.tv_price, PriceFormatter.format(item?.paymentAmountConvert))
            .setGone(R.id.tv_action1, !open)
            .setGone(R.id.tv_action2, !open)
    }
}
