/*
 * Binds one row per ProductCart, showing its name, its count as "x3", and its cover loaded
 * rounded.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCart
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The products inside a cart package: cover, name and how many of each the package holds.
 */
class CartChildAdapterType2(data: MutableList<ProductCart>?) :
    BaseAdapter2<ProductCart, BaseViewHolder>(R.layout.cartchildadaptertype2, data) {
    override fun convert(helper: BaseViewHolder, item: ProductCart?) {
        helper.setText(R.id.tv_name, item?.productName)
            .setText(R.id.tv_num, "x${item?.num ?: 0}")
        helper.getView<ImageView>(R.id.iv_image).loadRoundedImage(item?.coverImage)
    }
}
