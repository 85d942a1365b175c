/*
 * Binds pre-sale products to rows and raises the amount controls as child clicks, leaving amount
 * changes to whoever listens.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductBean2
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The pre-sale products: picture, name, price and the chosen amount with reduce/add. */
class AdvanceSaleProductAdapter(data: MutableList<ProductBean2>?) : BaseAdapter2<ProductBean2, BaseViewHolder>(R.layout.item_advance_sale_product, data) {
    init {
        // Registering these ids routes taps on add, reduce and the amount to the adapter's
        // child-click listener.
        addChildClickViewIds(R.id.tv_add, R.id.tv_reduce, R.id.tv_countValueX)
    }

    override fun convert(helper: BaseViewHolder, item: ProductBean2?) {
        ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_productImage))
        helper.setText(R.id.tv_productName, item?.name)
        helper.setText(R.id.tv_productPrice, PriceFormatter.format(item?.sellPrice?.toString()))
        helper.setText(R.id.tv_countValueX, (item?.amount ?: 0).toString())
        // An amount of 0 (or a null item) hides reduce and the count, leaving only add; an amount
        // of 2 shows reduce, the number 2 and add.
        helper.setGone(R.id.tv_reduce, (item?.amount ?: 0) <= 0)
        helper.setGone(R.id.tv_countValueX, (item?.amount ?: 0) <= 0)
    }
}
