/*
 * Binds each product row: picture, name, quantity and a divider line.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The goods of one group of the delivery list: picture, name and how many. A line parts the goods,
 * except under the last one of the list's last group ([isLast]).
 */
class CommodityAdapter(private val isLast: Boolean) : BaseAdapter2<OrderItemValue, BaseViewHolder>(R.layout.item_switch_delivery_commodity) {

    override fun convert(holder: BaseViewHolder, item: OrderItemValue?) {
        // A null item binds nothing.
        item ?: return
        ImageLoader2.load(context, item.picPath, holder.getView(R.id.ivCommodity))
        holder.setText(R.id.tvCommodityName, item.productName)
        // A null productNum shows "x0".
        holder.setText(R.id.tvCommodityNum, "x${item.productNum ?: 0}")
        // Hides the divider only on the final row, and only when this adapter is the last group's.
        // Every other row keeps its line.
        holder.setGone(R.id.vDivider, isLast && holder.layoutPosition == data.size - 1)
    }
}
