package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue

class OrderItemBuyAdapter(orderItemBuyDataBean: List<OrderItemValue>?) :
    mo<OrderItemValue, wo>(R.layout.multipleitembuy, orderItemBuyDataBean) {

    override fun E(helper: wo, item: OrderItemValue?) {
        ImageLoader.load(x, item?.picPath, helper.i(R.id.iv_image_buy) as ImageView, R.drawable.nomal_pic)
        // Count and price show a localized prefix followed by the value; the last call gets true
        // only when gift is "Y".
        helper.M(R.id.tv_name, item?.productName)?.M(R.id.tv_count, x.getString(R.string.sailors_shop_common_count_amount) + item?.productNum)
            ?.M(R.id.tv_price, x.getString(R.string.sailors_shop_foreman_single_price) + PriceFormatter.format(item?.promotionAmount?.toDouble()?.toString()))?.s(
                R.id.tv_free, "Y" == item?.gift
            )
    }
}
