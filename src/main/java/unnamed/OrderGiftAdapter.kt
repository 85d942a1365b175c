/*
 * Binds each gift ProductData to the cover image and name views of item_order_gift.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.ProductData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The gift products an invitation earns, as covers with their names. */
class OrderGiftAdapter : BaseAdapter2<ProductData, BaseViewHolder>(R.layout.item_order_gift) {
    override fun convert(helper: BaseViewHolder, item: ProductData?) {
        // A null item passes a null cover and a null name on to the loader and the text view.
        ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image))
        helper.setText(R.id.tv_name, item?.productName)
    }
}
