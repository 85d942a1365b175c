/*
 * Binds one tag address per row into iv_tag with rounded corners.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A product's tag pictures, one image per address.
 */
class CommodityTagAdapter : BaseAdapter2<String, BaseViewHolder>(R.layout.item_commodity_tag) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // The address may be null, and it is passed unchanged.
        helper.getView<ImageView>(R.id.iv_tag).loadRoundedImage(item)
    }
}
