/*
 * Binds each OrderItem into a shortagedialogadapter row, showing the product name, stock info,
 * formatted sell price and rounded cover image.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

internal class ShortageAdapter(data: ArrayList<OrderItem>?) :
    BaseAdapter2<OrderItem, BaseViewHolder>(R.layout.shortagedialogadapter, data) {
    override fun convert(addressViewHolder: BaseViewHolder, orderItem: OrderItem?) {
        // If orderItem is null, every bound value becomes null, and a null price reaches
        // NumberUtils.formatPrice as null.
        addressViewHolder?.setText(R.id.tv_name, orderItem?.productName)?.setText(
            R.id.tv_stockInfo,
            orderItem?.stockInfo
        )?.setText(R.id.tv_priceValue, NumberUtils.formatPrice(orderItem?.sellPrice?.toString()))
        addressViewHolder.getView<ImageView>(R.id.iv_image).loadRoundedImage(orderItem?.coverImage)
    }
}
