/*
 * Binds each unavailable ProductCart line to a row; a null item or field gives empty text rather
 * than a failure.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCart
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The cart lines that can't be bought now (sold out or off sale): cover, name, price and the
 * server's delivery note in place of the quantity buttons.
 */
class ExceedProductAdapter(data: MutableList<ProductCart>?) : BaseAdapter2<ProductCart, BaseViewHolder>(R.layout.item_exceed_product, data) {
    override fun convert(helper: BaseViewHolder, item: ProductCart?) {
        ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_exceed_image))
        helper.setText(R.id.tv_exceed_name, item?.productName)
        // PriceFormatter also receives null when the item or its price is null.
        helper.setText(R.id.tv_exceed_price, PriceFormatter.format(item?.actualPrice))
        // The delivery note sits where the quantity buttons would be, so these rows have no
        // quantity control.
        helper.setText(R.id.tv_exceed_state, item?.deliveryWriting)
    }
}
