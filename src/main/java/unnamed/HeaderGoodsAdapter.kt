/*
 * Binds each product of the flash sale header strip: a rounded picture, its name, and its sell
 * price passed through PriceFormatter.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductListDTOs
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The flash sale's prefecture strip: picture, name and price of each product. */
class HeaderGoodsAdapter : BaseAdapter2<ProductListDTOs, BaseViewHolder>(R.layout.item_spike_header_goods) {
    override fun convert(helper: BaseViewHolder, item: ProductListDTOs) {
        helper.getView<ImageView>(R.id.iv_productImage).loadRoundedImage(item.coverImage)
        helper.setText(R.id.tv_productName, item.name)
        // sellPrice is turned into a string before formatting, so the formatter gets exactly what
        // its toString gives.
        helper.setText(R.id.tv_price1, PriceFormatter.format(item.sellPrice.toString()))
    }
}
