/*
 * Binds each order item row with its name, stock info, formatted sell price and cover image.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItem
import java.util.ArrayList
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.ImageLoader2 as ImageLoader

class ProductLoseAdapter(data: ArrayList<OrderItem>?) : BaseAdapter2<OrderItem, BaseViewHolder>(R.layout.shortagedialogadapter, data) {
    override fun convert(helper: BaseViewHolder, item: OrderItem?) {
        helper.setText(R.id.tv_name, item?.productName)
            ?.setText(R.id.tv_stockInfo, item?.stockInfo)
            ?.setText(R.id.tv_priceValue, PriceFormatter.format(item?.sellPrice.toString()))
        ImageLoader.load(mContext, item?.coverImage, helper.getView(R.id.iv_image))

    }

}
