/*
 * Binds each delivery group of a dialog. A header shows the group type with its total product
 * count. A nested list shows the group's commodities through a fresh CommodityAdapter.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SwitchDeliveryBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SwitchDeliveryAdapter : BaseAdapter2<SwitchDeliveryBean, BaseViewHolder>(R.layout.item_switch_delivery_dialog) {
    override fun convert(holder: BaseViewHolder, bean: SwitchDeliveryBean?) {
        bean ?: return
        // Null productNum values are skipped. For example, 2, 3 and null give " (5)".
        var num = 0
        bean.commodityList.forEach {
            it.productNum?.let { productNum -> num += productNum.toInt() }
        }

        // Only types 1 and 2 get a label, and any other type leaves the header empty with no
        // count.
        val type = when(bean.type){
            1 -> {
                context.getString(R.string.confirm_order_only_selft_delivery_commodity) + " ($num)"
            }

            2 -> {
                context.getString(R.string.confirm_order_support_express_delivery_commodity) + " ($num)"
            }

            else -> ""
        }

        holder.setText(
            R.id.tvType,
            type
        )

        val rvCommodity = holder.getView(R.id.rvCommodity) as RecyclerView
        rvCommodity.layoutManager = LinearLayoutManager(context)

        // CommodityAdapter is told whether this group is the last row.
        val commodityAdapter = CommodityAdapter(holder.layoutPosition == data.size - 1)
        rvCommodity.adapter = commodityAdapter

        commodityAdapter.setData(bean.commodityList)
    }

}
