/*
 * Binds one delivery group per row. Each row shows the delivery method text and a horizontal
 * nested list of that group's order items, rendered by CanBuyAdapter, with a divider under every
 * row except the last.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ConfirmOrderCommodityDelivery
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ConfirmOrderDeliveryAdapter :
    BaseAdapter2<ConfirmOrderCommodityDelivery, BaseViewHolder>(R.layout.item_confrimorder_commodity_delivery) {

    override fun convert(holder: BaseViewHolder, item: ConfirmOrderCommodityDelivery?) {
        item ?: return
        holder.setText(R.id.tvMethod, item.deliveryMethod)
        holder.getView<RecyclerView>(R.id.recyclerView).apply {
            // A fresh layout manager and adapter are set on every bind because recycled holders
            // may still show another group's items.
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            adapter = CanBuyAdapter(item.orderItems)
        }
        // With 3 rows, positions 0 and 1 show the divider and position 2 hides it.
        holder.setVisible(R.id.vDivider, holder.layoutPosition != (data.size - 1))
    }

}
