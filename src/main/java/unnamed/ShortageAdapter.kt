package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItem

internal class ShortageAdapter(data: ArrayList<OrderItem>?) :
    AddressListAdapter<OrderItem, BaseViewHolder>(R.layout.shortagedialogadapter, data) {
    override fun convert(addressViewHolder: BaseViewHolder, orderItem: OrderItem?) {
        // A null orderItem does not throw here; each field is given null.
        addressViewHolder?.setText(R.id.tv_name, orderItem?.productName)?.setText(
            R.id.tv_stockInfo,
            orderItem?.stockInfo
        )?.setText(R.id.tv_priceValue, PriceFormatter.formatPrice(orderItem?.sellPrice?.toString()))
        ImageLoader.loadImage(context,orderItem?.coverImage,addressViewHolder.getView<ImageView>(
            R.id.iv_image))
    }
}
