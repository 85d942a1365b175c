package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue

class OrderItemBuyAdapter(orderItemBuyDataBean: List<OrderItemValue>?) :
    BaseAdapter2<OrderItemValue, BaseViewHolder>(R.layout.multipleitembuy, orderItemBuyDataBean) {

    override fun convert(helper: BaseViewHolder, item: OrderItemValue?) {
        ImageLoader2.loadImageWithPlaceholder(context, item?.picPath, helper.getView(R.id.iv_image_buy), R.drawable.nomal_pic)
        // Count and price show a localized prefix followed by the value; the free mark shows
        // only when gift is "Y".
        helper.setText(R.id.tv_name, item?.productName).setText(R.id.tv_count, context.getString(R.string.sailors_shop_common_count_amount) + item?.productNum)
            .setText(R.id.tv_price, context.getString(R.string.sailors_shop_foreman_single_price) + PriceFormatter.format(item?.promotionAmount?.toDouble()?.toString())).setGone(
                R.id.tv_free, "Y" != item?.gift
            )
    }
}
