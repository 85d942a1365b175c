/*
 * Binds each Discount to one promotion row, tag then description. A null item or a null field
 * shows as empty text, because the row is bound again in place.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.Discount
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A product's single-item promotions, one row each: its tag and description. */
class DiscountAdapter(data: MutableList<Discount>?) : BaseAdapter2<Discount, BaseViewHolder>(R.layout.holder_item_promotion, data) {
    override fun convert(helper: BaseViewHolder, item: Discount?) {
        helper.setText(R.id.tagTv, item?.tagName)
        helper.setText(R.id.descTv, item?.desc)
    }
}
